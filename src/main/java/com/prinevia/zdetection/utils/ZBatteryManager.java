/*
 * Reports whether the app is exempt from, or held back by, Android battery management.
 * isWhitelisted asks PowerManager on API 26 and later, and on an activated Knox device tries to
 * add the package to the Knox battery whitelist when the system says it is not exempt.
 * isAppRestricted combines the usage-stats inactive flag with the standby bucket.
 * hasRequestedWhitelist reads the request count that ZPermissionChecker stores under the battery
 * pseudo-permission key, and buildIgnoreBatteryOptimizationsIntent builds the system prompt for
 * the exemption.
 */
package com.prinevia.zdetection.utils;

import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.knox.KnoxManager;

public class ZBatteryManager {
    public Context context;

    public ZBatteryManager(Context context) {
        this.context = context;
    }

    /**
     * Builds the intent only above API 22, using the passed context's package rather than the
     * field; on API 22 and below it returns null, so callers must check before starting it.
     */
    public Intent buildIgnoreBatteryOptimizationsIntent(Context context, boolean androidTvOS) {
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            String pkg = context.getPackageName();
            // The settings action identifies the target app through a "package:" scheme URI.
            Uri uri = Uri.parse("package:" + pkg);
            intent.setData(uri);
            return intent;
        }
        return null;
    }

    public boolean shouldWhitelistBattery() {
        // Reads a flag kept by ZipsStatistics, giving false when it was never stored.
        return ZipsStatistics.getBooleanStat("STAT_BATTERY_SHOULD_WHITELIST", false);
    }

    public boolean hasRequestedWhitelist() {
        // True once at least one request has been logged for the battery key, e.g. a stored count
        // of 1 gives true and a missing entry (count 0) gives false.
        boolean wasRequested = ZPermissionChecker.getPermissionRequestCount(context, "prinevia.mock.permission.battery") > 0;
        String debugStr = "hasRequestedWhitelist(): " + wasRequested;
        return wasRequested;
    }

    public boolean isAppRestricted() {
        int deviceapiVersion = Build.VERSION.SDK_INT;
        boolean isAppInactiveApi23Plus = false;
        boolean appInRestrictedBucket = false;
        if(deviceapiVersion >= Build.VERSION_CODES.M) {
            // The service comes from the ZDetectionInternal app context, while the package checked
            // comes from this instance's context.
            final UsageStatsManager mUsageStatsManager =
                    (UsageStatsManager) ZDetectionInternal.getAppContext().getSystemService(Context.USAGE_STATS_SERVICE);
            if(mUsageStatsManager != null) {
                //Detect inactive user
                isAppInactiveApi23Plus = mUsageStatsManager.isAppInactive(context.getPackageName());

                //Show app standby bucket
                if(deviceapiVersion >= Build.VERSION_CODES.P) {
                    String bucket = ("\tBucket: " + mUsageStatsManager.getAppStandbyBucket());

                    //Detect if app is in the rare bucket or a more restricted one (Only 9+)
                    if(mUsageStatsManager.getAppStandbyBucket() >= UsageStatsManager.STANDBY_BUCKET_RARE) {
                        appInRestrictedBucket = true;
                    }
                }
            }
        }

        String inactiveStr = "\tisAppInactive:" + isAppInactiveApi23Plus;
        String bucketStr = "\tappInRestrictedBucket:" + appInRestrictedBucket;

        return (appInRestrictedBucket || isAppInactiveApi23Plus);
    }

    public boolean isWhitelisted() {
        String debugStr = "isWhitelisted(" + Build.VERSION.SDK_INT + ")";
        boolean isIgnoringOptimizations = true; //Default to whitelisted on SDK < 26
        PowerManager powerManager;
        // The default of true also stays when PowerManager is unavailable.
        if (Build.VERSION.SDK_INT >= 26 && (powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE)) != null) {
            isIgnoringOptimizations = powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
        }

        //Check if the Knox whitelisting worked, if knox did not activate this will return false
        if (KnoxManager.isKnoxDevice() && !isIgnoringOptimizations) {
            if (KnoxManager.isActivated(context)) {
                // A successful Knox add turns the result to true, so calling this method may
                // change device policy as a side effect; a failed add leaves it false.
                if (KnoxManager.addPackageToBatteryOptimizationWhiteList(context, context.getPackageName())) {
                    isIgnoringOptimizations = true;
                }
            }
        }
        String resultStr = "\tisAppBatteryWhitelisted:" + isIgnoringOptimizations;

        return isIgnoringOptimizations;
    }
}
