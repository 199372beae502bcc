/*
 * Reports whether the device is a ChromeOS-style PC by asking the package manager for a system
 * feature; a null context yields false.
 */
package com.prinevia.zdetection.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class ChromeUtil {
    /**
     * Identify chrome os.
     *
     * @return boolean true if chrome os detected, false otherwise
     */
    public static boolean isChromeOs(Context context) {
        if (context != null) {
            // API 27 and later use the standard PC feature constant, while older releases check an
            // ARC device-management feature string instead.
            final String PC_FEATURE = Build.VERSION.SDK_INT >= 27
                    ? PackageManager.FEATURE_PC
                    : "org.chromium.arc.device_management";
            return context.getPackageManager().hasSystemFeature(PC_FEATURE);
        } else {
            return false;
        }
    }
}
