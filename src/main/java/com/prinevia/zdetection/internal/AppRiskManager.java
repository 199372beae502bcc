/*
 * Answers app-risk questions for a package through AppRiskCache and reads the policy switch for
 * the feature from ZipsStatistics. The three lookups all end in getCachedAppRisk and the two
 * enabled checks in one stat read, so they always agree.
 */
package com.prinevia.zdetection.internal;

import android.content.Context;

import com.prinevia.AppRiskCache;
import com.prinevia.zdetection.api.v1.apprisk.AppRiskInfo;
import com.prinevia.zdetection.utils.ZipsStatistics;

/**
 * The app-risk results known on this device (kept by AppRiskCache, keyed by package name) and
 * whether the policy turned the app-risk feature on ("STAT_APPRISK_ENABLED").
 */
public class AppRiskManager {
    private final Context context;

    public AppRiskManager(Context context) {
        this.context = context;
    }

    /**
     * @return the cached risk of the package, or null when none is known
     */
    public AppRiskInfo getCachedAppRisk(String packageName) {
        // A new cache object is built on every call, so each lookup sees whatever the cache holds
        // at that moment.
        return new AppRiskCache(context, packageName).getRisk();
    }

    /**
     * Same as getCachedAppRisk: a lookup is started through ZDetection.getAppRisks.
     */
    public AppRiskInfo getAppRisk(String packageName) {
        return getCachedAppRisk(packageName);
    }

    /**
     * Same as getCachedAppRisk.
     */
    public AppRiskInfo getAppRiskInfo(String packageName) {
        return getCachedAppRisk(packageName);
    }

    public boolean isAppRiskEnabled() {
        // Off when the policy never set the stat.
        return ZipsStatistics.getBooleanStat(context, "STAT_APPRISK_ENABLED", false);
    }

    /**
     * Same as isAppRiskEnabled.
     */
    public boolean isEnabled() {
        return isAppRiskEnabled();
    }
}
