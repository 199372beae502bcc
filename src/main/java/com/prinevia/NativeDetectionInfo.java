/*
 * Exposes detection status values through ZDetectionInfo, among them dates, identifiers, license,
 * server, phishing settings and local VPN DNS settings, with every accessor implemented natively.
 * The static block loads the native code before any instance is built.
 */
package com.prinevia;

import android.content.Context;

import com.prinevia.zdetection.api.v1.ZDetectionInfo;

import java.util.List;
import java.util.Map;

import z9.Loader;

public class NativeDetectionInfo implements ZDetectionInfo {

    public Context context;

    static {
        Loader.l(1996439956);
    }

    private static native Object[] $z9$Bf68899d6(Context context);

    private static native void $z9$Ef68899d6(Object target, Object state);

    public native String accessControlListDownloadDate();

    @Override
    public native String accessPointDownloadDate();

    public native String customerName();

    public native String deviceID();

    public native boolean phishingClassifierEnabled();

    public native float phishingThreshold();

    public native String phishingDBDate();

    public native String phishingDBRevisionNumber();

    public native String phishingClassifierDownloadDate();

    public native String privacyPolicyDate();

    public native String z9DownloadDate();

    public native String license();

    public native String serverName();

    public native String whitelistCertsDate();

    public native String mdmID();

    public native String threatPolicyDate();

    public native List<Map<String, Object>> localVPNCustomDNSSettings();

    /**
     * Construction takes two native steps: the first builds a state array from the context, and
     * the second applies it to this object; the Java code here never assigns the context field.
     */
    public NativeDetectionInfo(Context context) {
        // Initialization is done natively.
        Object[] state = $z9$Bf68899d6(context);
        $z9$Ef68899d6(this, state);
    }
}
