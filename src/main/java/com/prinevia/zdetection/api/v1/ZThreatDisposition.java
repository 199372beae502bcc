package com.prinevia.zdetection.api.v1;

import android.content.Context;

import com.prinevia.zdetection.threats.AppThreatClassifier;
import com.prinevia.zdetection.threats.HostThreatClassifier;
import com.prinevia.zdetection.threats.NetworkThreatClassifier;

import java.io.File;
import java.util.List;

import z9.Loader;

/**
 * Calculates and reports the current threat disposition of your device.
 */
public class ZThreatDisposition {
    /**
     * The fields are not set in Java. The constructor passes all state through native calls.
     */
    public Context context;
    public HostThreatClassifier hostThreatClassifier;
    public AppThreatClassifier appThreatClassifier;
    public NetworkThreatClassifier networkThreatClassifier;

    static {
        Loader.l(902079558);
    }

    private static native Object[] $z9$B803a6fb3(Context context);

    private static native void $z9$E803a6fb3(Object target, Object state);

    /**
     * The context is passed only to native code and is not stored in Java.
     */
    public ZThreatDisposition(Context context) {
        Object[] state = $z9$B803a6fb3(context);
        $z9$E803a6fb3(this, state);
    }

    /**
     * Perform a calculation of all threats present of the {@link ZThreatDisposition#context}.
     */
    public native void calculateAll();

    /**
     * Get the list of currently present malicious applications installed on the {@link ZThreatDisposition#context}.
     *
     * @return Names of malicious apps
     */
    public native List<String> getInstalledMalware();

    /**
     * Get the list of downloaded malicious files.
     *
     * @return Malicious files
     */
    public native List<File> getDownloadedMalware();

    /**
     * Get the list of sideloaded applications installed on the {@link ZThreatDisposition#context}.
     *
     * @return Names of sideloaded apps
     */
    public native List<String> getSideloadedApps();

    /**
     * List all current threats present on this device.
     *
     * @return List of active threats
     */
    public native List<Threat> getActiveThreats();

    /**
     * Is the threat for the specified type currently active?
     */
    public native boolean isThreatActive(ThreatType threatType);

    /**
     * Is the threat for the specified threat name currently active?
     */
    public native boolean isThreatActive(String threatName);

    public native boolean isRooted();

    public native boolean isCompromised();

    public native boolean hasMalwareThreat();

    public native boolean isStageFrightVulnerable();

    public native boolean isBlueBorneVulnerable();

    @Deprecated
    public native boolean isOsVulnerable();

    /**
     * Returned as a long. Its unit is whatever the native side reports.
     */
    public native long getLastScanTimestamp();

}
