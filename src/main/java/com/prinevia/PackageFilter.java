/*
 * JsonArgumentBase subclass that decides whether an installed app counts as a system app.
 */
package com.prinevia;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class PackageFilter extends JsonArgumentBase {

    public PackageFilter(Context context) {
        super(context);
    }

    /**
     * True if the APK path starts with one of the listed system, product, vendor or asec prefixes,
     * or if either system flag is set. A null path leaves the flags alone to decide, and
     * "/data/app/x/base.apk" with no flags gives false.
     */
    public final boolean isSystemApp(final ApplicationInfo appInfo) {
        return (appInfo.publicSourceDir != null
                && (appInfo.publicSourceDir.startsWith("/system/app/")
                || appInfo.publicSourceDir.startsWith("/system/priv-app/")
                || appInfo.publicSourceDir.startsWith("/product/priv-app/")
                || appInfo.publicSourceDir.startsWith("/vendor/priv-app/")
                || appInfo.publicSourceDir.startsWith("/mnt/asec/"))
                || (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                || (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0);
    }

}
