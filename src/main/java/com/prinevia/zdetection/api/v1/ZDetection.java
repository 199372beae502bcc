/*
 * Exposes the detection engine to the app through static native methods: license setup, startup
 * and shutdown, continuous detection with state and permission callbacks, one-off checks that
 * answer through a ThreatCallback or DeviceCheckCallback, malware and URL scans, tracking
 * identifiers, and access to a tester and a danger-zone controller. No method here has a Java
 * body, so every call goes straight into native code. The static initializer must finish first,
 * and the JVM runs it before any of these static methods can be invoked.
 */
package com.prinevia.zdetection.api.v1;

import android.content.Context;

import com.prinevia.dangerzone.DangerZoneManager;
import com.prinevia.zdetection.api.v1.apprisk.AppRisks;
import com.prinevia.zdetection.api.v1.dangerzone.DangerZoneController;
import com.prinevia.zdetection.api.v1.enums.ScanType;
import com.prinevia.zdetection.api.v1.enums.ZLogLevel;
import com.prinevia.zdetection.api.v1.malware.MaliciousAppInfo;
import com.prinevia.zdetection.api.v1.malware.MalwareScanCallback;
import com.prinevia.zdetection.api.v1.malware.MalwareScanController;
import com.prinevia.zdetection.api.v1.siteinsight.UrlScanResultIF;

import java.util.List;

import z9.Loader;

public class ZDetection {

    /**
     * Public and non-final, so any caller can overwrite it; no Java statement in this class
     * assigns it.
     */
    public static ZDetection instance;

    /**
     * An instance field, unlike the static API, so it is reachable only through a ZDetection
     * object, such as one returned by getInstance().
     */
    public DangerZoneManager dangerZoneManager;

    static {
        // Loading has to come first, because calling a native method before its implementation is
        // linked throws UnsatisfiedLinkError. If the load throws, the rest of this block never
        // runs and the class fails to initialize.
        System.loadLibrary("z9");
        Loader.l(-1956916905);
    }

    public static native ZDetection getInstance();

    public static native void setAppContext(Context context);

    native public static boolean setLicenseKey(Context context, byte[] licenseBytes);


    /**
     * The deprecated form takes no Context. The current overload above takes the Context and drops
     * the force flag.
     */
    @Deprecated
    public static native boolean setLicenseKey( byte[] licenseBytes, boolean force);

    public static native boolean changeLicenseKey(Context context, byte[] licenseBytes);

    /**
     * This is the two-argument changeLicenseKey plus a force flag. The overloads differ in JNI
     * descriptor, so each links to its own native implementation.
     */
    public static native boolean changeLicenseKey(Context context, byte[] licenseBytes, boolean force);

    public static native void initialize(Context context);

    public static native void shutdownZIAPEngine();

    public static native void setBackgroundMode(Context context, boolean background);

    public static native void setConfiguration(ZiapDetectionConfiguration config);

    public static native void setLogLevel(Context context,ZLogLevel logLevel);

    public static native List<ZLogEntry> getLogs(Context context);

    public static native void addDetectionStateCallback(DetectionStateCallback callback);

    public static native void addPermissionRequiredCallback(PermissionRequiredCallback callback);
    public static native void removeDetectionStateCallback(DetectionStateCallback callback);

    public static native String getSdkVersion();

    public static native void startDetecting(Context context);

    public static native void stopDetecting();

    public static native void stopDetecting(ThreatCallback threatCallback);

    /**
     * Each detect method returns void, so the ThreatCallback argument is the only path in the
     * signature for results to reach the caller.
     */
    native public static void detectAllThreats(Context context, ThreatCallback callback);

    native public static void detectCriticalThreats(Context context, ThreatCallback callback);

    native public static void detectDeviceCompromised(Context context, ThreatCallback callback);

    native public static void detectRogueNetwork(Context context, ThreatCallback callback);

    native public static void detectRogueSSLCert(Context context, ThreatCallback callback);

    native public static void detectMaliciousApp(Context context, ThreatCallback callback);

    native public static void checkDeviceIntegrity(Context context, DeviceCheckCallback callback);

    native public static boolean isEmulator(Context context);

    native public static boolean isDebugged(Context context);

    native public static boolean isRootedOrJailbroken(Context context);

    native public static boolean isAppTampered(Context context);

    /**
     * This returns a MalwareScanController and also takes a callback. The quick scans below return
     * their result directly, as a String[] or as a single MaliciousAppInfo.
     */
    native public static MalwareScanController startMalwareScan(Context context, ScanType type, MalwareScanCallback scanCallback);

    native public static String[] runQuickMalwareScan(Context context);

    native public static MaliciousAppInfo runDetailedQuickMalwareScan(Context context);

    native public static boolean isZDetectionAvailable(Context context);

    native public static ZDetectionInfo getDetectionDetailedInfo( Context context );

    native public static AppRisks getAppRisks(Context context);

    /**
     * scanUrl and scanUrls return nothing, so results can reach the caller only through
     * urlScanListener.
     */
    native public static void scanUrl(String url, boolean generateThreat, UrlScanResultIF urlScanListener);

    native public static void scanUrls(List<String> urls, boolean generateThreat, UrlScanResultIF urlScanListener);

    /**
     * This is the only tracking-id setter that returns a boolean. The deprecated setTrackingIds
     * takes the same two strings and returns nothing.
     */
    native public static boolean setSafeTrackingIds(String id1, String id2);

    @Deprecated
    native public static void setTrackingIds(String id1, String id2);

    @Deprecated
    native public static void setDeviceId(String deviceId);

    native public static void setMdmId(String mdmId);

    @Deprecated
    native public static void setCustomTags(String key, String value);

    native public static RuleRunLevel getRuleRunLevel();

    native public static void setRuleRunLevel(RuleRunLevel ruleRunLevel);

    native public static ZDetectionTester createZDetectionTester();

    native public static DangerZoneController getDangerZoneController(Context context);
}
