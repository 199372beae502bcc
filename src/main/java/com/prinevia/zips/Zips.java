/*
 * Declares the detection engine's native entry points and two Java whitelist checks that report
 * their answer as 1 (whitelisted) or 0. The static block forces Zcloud's initializer to run, so
 * the shared native library is loaded before any method here is called.
 */
package com.prinevia.zips;

import com.prinevia.WhitelistManager;
import com.prinevia.zlog.ZLog;

public class Zips {

    // Makes sure the native library is loaded
    static {
        Zcloud.no_op_load();
    }

    public static native void addScannedAppCount(int apps);
    public static native void startDetection();

    public static int validateUser(int uid)
    {

        boolean isSafe=false;
        try {
            // Any Throwable, including Errors, is logged and leaves isSafe false, so a failed
            // lookup returns 0.
            isSafe= WhitelistManager.INSTANCE.isUidWhitelisted(uid);
            ZLog.i("validatingUser", "uid",uid, "isSafe", isSafe);
        } catch (Throwable e) {
            ZLog.i("validatingUser", "uid",uid, "exception", e);
        }

        return isSafe==true?1:0;
    }

    public static int validateProcess(String process)
    {

        // There is no catch here, unlike validateUser, so a failure in WhitelistManager reaches
        // the caller.
        boolean isSafe= WhitelistManager.INSTANCE.isPackageWhitelisted(process);
        ZLog.i("validatingProcess", "process",process, "isSafe", isSafe);
        return isSafe==true?1:0;
    }
    public static native void stopDetection();
    public static native void setProvisioning(boolean hasProvisioning);
    public static native void setEntitlements(String entitlements);
    public static native long getNetworkCounter(int type);
    public static native long getAppsCounter(int type);
    public static native boolean shouldCollect(int s, int vi);
    public static native void reportAppTampering(String path, String reason);
    public static native long getDeviceCounter(int type);
    public static native boolean isNetworkWhitelisted(String ssid, String bssid, int encryptionType);
    public static native int isAppTampered();
    public static native void checkDeviceIntegrity(boolean checkAfterUpdate);
    public static native int isDetectionRunning();
    public static native boolean runPhishingScan(String domain);
}
