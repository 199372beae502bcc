/*
 * A single enum instance answers two checks. The uid check uses only Process values. The process
 * check strips any ':' suffix, then compares with this app's package or asks the PackageManager
 * whether the package carries a system flag.
 */
package com.prinevia;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import com.prinevia.zdetection.internal.ZDetectionInternal;

/**
 * Which uids and processes the detection treats as safe: this app's own and the system's.
 */
public enum WhitelistManager {
    INSTANCE;

    /**
     * True for this app's uid and for system uids (below the first application uid).
     */
    public boolean isUidWhitelisted(int uid) {
        // With FIRST_APPLICATION_UID at 10000, uid 1000 passes, and uid 10050 passes only when it
        // is this app's own uid.
        return uid == Process.myUid() || uid < Process.FIRST_APPLICATION_UID;
    }

    /**
     * True for this app's package and for system packages. A process name may carry a ":name"
     * suffix after its package, which is ignored.
     */
    public boolean isPackageWhitelisted(String process) {
        Context context = ZDetectionInternal.getAppContext();
        if (process == null || context == null) {
            return false;
        }
        // "com.example:remote" becomes "com.example"; a name without ':' is kept whole.
        String packageName = process.split(":")[0];
        if (packageName.equals(context.getPackageName())) {
            return true;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            // FLAG_UPDATED_SYSTEM_APP keeps preinstalled apps that received updates counted as
            // system.
            return (info.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            // A package the PackageManager cannot find is treated as not whitelisted.
            return false;
        }
    }
}
