/*
 * Accessors for feature switches. Most read a boolean or string resource once into a static
 * Boolean, where null means not yet loaded, and then return the cached value whatever context is
 * passed. The danger zone and site insight flags also require a ZipsStatistics stat, which is read
 * on every call. The EULA and privacy link flags build on shouldShowEula and hasPrivacyBody.
 * shouldShowEula also checks managed app restrictions on each call. isSmallDisplay, isDebugBuild
 * and getDeviceInfo use no cache.
 */
package com.prinevia.zips.ui.util;

import android.content.Context;
import android.content.RestrictionsManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import com.assacnetworks.zips.R;
import com.prinevia.config.Version;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zips.ZipsApp;

/**
 * This class combines all feature flag resources/config accessor methods into one place.
 * Most values are loaded from resources once and cached.
 */
public class FeatureFlags {
    /**
     * Null until first computed. Managed restrictions can force it to false.
     */
    private static Boolean eula;
    private static Boolean eulaDecline;
    private static Boolean privacyBody;
    private static Boolean useChromeTabs;
    private static Boolean phoneState;
    private static Boolean deleteLogs;
    private static Boolean eulaLink;
    private static Boolean dashboardTitle;
    private static Boolean dangerZone;
    private static Boolean privacyLink;
    private static Boolean impressumLink;
    private static Boolean tutorialInMenu;
    private static Boolean siteInsight;
    private static Boolean packageInstaller;
    private static Boolean retry;
    private static Boolean manufacturerInName;
    private static Boolean inTuneBroker;
    private static Boolean porterDuff;
    private static Boolean dashboardOnError;

    /**
     * @return can the user delete app logs in the Applog screen displaying app details, if there are still
     * active threats for this app.
     */
    public static boolean canDeleteLogsWithActiveThreats(Context context) {
        // First call loads the resource; later calls return the cached value.
        if (deleteLogs == null) {
            deleteLogs = context.getResources().getBoolean(R.bool.allowDeleteLogsWithActiveThreats);
        }
        return deleteLogs;
    }

    public static boolean hasDashboardTitle(Context context) {
        if (dashboardTitle == null) {
            dashboardTitle = context.getResources().getBoolean(R.bool.hasDashboardTitle);
        }
        return dashboardTitle;
    }

    /**
     * Checks if the danger zone is supported and enabled.
     * @return true if enabled, false otherwise
     */
    public static boolean isDangerZoneEnabled(Context context) {
        if (dangerZone == null){
            dangerZone = context.getResources().getBoolean(R.bool.supportsDangerZone);
        }
        // Both the resource and the stat must be true. A missing stat counts as false.
        return dangerZone && ZipsStatistics.getBooleanStat("STAT_DANGERZONE_ENABLED", false);
    }

    public static boolean isDebugBuild() {
        // A debug build is any build where Version.IS_RELEASE_VER is false.
        return !Version.IS_RELEASE_VER;
    }

    public static boolean isSmallDisplay(Context context) {
        // The mask keeps only the size bits. A null context gives 0, which is
        // SCREENLAYOUT_SIZE_UNDEFINED and so counts as small, which leaves only LARGE and XLARGE
        // returning false.
        int screenSize = (context != null) ? context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK : 0;
        return (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL
                || screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL
                || screenSize == Configuration.SCREENLAYOUT_SIZE_UNDEFINED);
    }

    public static boolean showDashboardOnConnectionError(Context context) {
        if (dashboardOnError == null) {
            dashboardOnError = context.getResources().getBoolean(R.bool.showDashboardOnConnectionError);
        }
        return dashboardOnError;
    }


    public static boolean supportsInTuneBroker(Context context) {
        if (inTuneBroker == null) {
            inTuneBroker = context.getResources().getBoolean(R.bool.supportInTuneBroker);
        }
        return inTuneBroker;
    }

    public static boolean supportsPorterDuffShields(Context context) {
        if (porterDuff == null) {
            porterDuff = context.getResources().getBoolean(R.bool.porter_duff_shields);
        }
        return porterDuff;
    }

    public static boolean supportsRetry(Context context) {
        if (retry == null) {
            retry = context.getResources().getBoolean(R.bool.supportRetry);
        }
        return retry;
    }

    public static boolean shouldShowEulaLink(Context context) {
        if (eulaLink == null) {
            // true when the EULA content is shown or the link string is not empty. Once cached,
            // the result stays the same even if shouldShowEula changes later.
            eulaLink = (shouldShowEula(context)) || (context.getString(R.string.eula_link).length() > 0);
        }

        return eulaLink;
    }

    public static boolean hasImpressumLink(Context context) {
        if (impressumLink == null) {
            // true when the impressum link string is not empty.
            impressumLink = context.getString(R.string.impressum_link).length() > 0;
        }
        return impressumLink;
    }


    public static boolean supportsPackageInstaller(Context context) {
        if (packageInstaller == null) {
            packageInstaller = context.getResources().getBoolean(R.bool.supportsPackageInstaller);
        }
        return packageInstaller;
    }

    public static boolean supportsPhoneState(Context context) {
        if (phoneState == null) {
            phoneState = context.getResources().getBoolean(R.bool.supportsPhoneState);
        }
        return phoneState;
    }

    public static boolean shouldShowPrivacyLink(Context context) {
        if (privacyLink == null) {
            // true when there is a privacy body or the privacy link string is not empty. The
            // result is cached after the first call.
            privacyLink = hasPrivacyBody(context) || (context.getString(R.string.privacy_link).length() > 0);
        }
        return privacyLink;
    }

    public static boolean supportsSiteInsight(Context context){
        if (siteInsight == null){
            siteInsight = context.getResources().getBoolean(R.bool.supportsSiteInsight);
        }

        // The resource value is cached, but the phishing-sharing stat is read on every call and
        // defaults to false.
        return siteInsight && ZipsStatistics.getBooleanStat("STAT_PHISHING_URL_SHARING",false);
    }

    public static boolean supportsTutorialInMenu(Context context) {
        if (tutorialInMenu == null) {
            tutorialInMenu = context.getResources().getBoolean(R.bool.supportsTutorialInMenu);
        }
        return tutorialInMenu;
    }

    /**
     * <p> Returns a short description of the device for diagnostics
     */
    public static String getDeviceInfo(Context context) {
        // Three lines of diagnostics text, for example "DeviceInfo: \n\tSDK:
        // 30\n\tisSmallDisplay=true\n\tisDebugBuild=false".
        String msg = "DeviceInfo: " + "\n";
        msg += "\tSDK: " + Build.VERSION.SDK_INT + "\n";
        msg += "\tisSmallDisplay=" + isSmallDisplay(context) + "\n";
        msg += "\tisDebugBuild=" + isDebugBuild();
        return  msg;
    }

    /**
     * <p> Return if it is recommended to show the EULA content or not
     */
    public static boolean shouldShowEula(Context context) {
        // On Lollipop and later check if the EULA was suppressed
        // via the managed configuration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Restrictions are read on every call. A display_eula value of false pins the cache to
            // false for the rest of the process. A true or missing value leaves the cache as it
            // is.
            RestrictionsManager restrictionsManager =
                    (RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE);
            Bundle mdmConfig = restrictionsManager.getApplicationRestrictions();
            if (mdmConfig.containsKey("display_eula")) {
                if (!mdmConfig.getBoolean("display_eula")) eula = Boolean.valueOf(false);
            }
        }

        if (eula == null) {
            // By default the EULA is shown when the EULA body is not empty, or when the
            // configuration tries auto-login and there is no auth token yet. Because the result is
            // cached, the token check reflects only the first call.
            eula = (context.getString(R.string.eula_body).length() > 0)
                    || ((ZipsApp.getInstance().getConfiguration().shouldAttemptAutoLogin())
                    && !ZDetectionInternal.hasAuthToken(context));
        }

        return eula;
    }

    public static boolean hasPrivacyBody(Context context) {
        if (privacyBody == null) {
            // true when the privacy body string is not empty.
            privacyBody = context.getString(R.string.privacy_body).length() > 0;
        }
        return privacyBody;
    }

    public static boolean useChromeTabs(Context context) {
        if (useChromeTabs == null) {
            useChromeTabs = context.getResources().getBoolean(R.bool.useChromeTabs);
        }
        return useChromeTabs;
    }

    public static boolean confirmEulaDecline(Context context) {
        if (eulaDecline == null) {
            eulaDecline = context.getResources().getBoolean(R.bool.confirmEulaDecline);
        }
        return eulaDecline;
    }

    public static boolean includeManufacturerInDeviceName(Context context) {
        if (manufacturerInName == null) {
            manufacturerInName = context.getResources().getBoolean(R.bool.includeManufacturerInDeviceName);
        }
        return manufacturerInName;
    }
}
