package com.prinevia.zdetection.utils;

import android.content.Context;

import com.prinevia.PhishingEnabler;
import com.prinevia.DisablePhishingRunnable;
import com.prinevia.PhishingVpnRunnable;
import com.prinevia.zdetection.api.v1.enums.ZLogLevel;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.service.ZVpnService;

/**
 * To help us determine our VPN service state.
 *
 */
public class VpnUtil {
    /**
     * Is the user allowed to control the VPN service?
     *
     * @return boolean true user control allowed, false not allowed.
     */
    public static boolean isUserControlAllowed() {
        // Defaults to true, so users control the VPN unless the stat says otherwise.
        boolean allowUserControl = ZipsStatistics
                .getBooleanStat("STAT_PHISHING_LOCAL_VPN_USER_CONTROL", true);
        return allowUserControl;
    }

    /**
     * Applies policy to the VPN service based on which features are enabled.
     *
     * @param context the application context
     */
    public static void applyPolicy(Context context) {
        // Stays null when no action on a running service is needed.
        ZVpnService.VpnRunnable vpnRunnable = null;

        if (shouldBeRunning()) {
            // If the service is not running, VPN permission is requested. The justification intent
            // is passed only until STAT_VPN_JUSTIFICATION_SHOWN is set; after that null is passed.
            if (ZVpnService.isRunning()) {
                // The service is already up, so phishing is switched on inside it without asking
                // for VPN permission again.
                vpnRunnable = new PhishingVpnRunnable();
            } else {
                //enable phishing
                ZDetectionInternal
                        .getDebugLogger()
                        .logEvent(ZLogLevel.DEBUG, "Requesting VPN permission. VpnUtil - enable phishing.");

                //handle the VPN enabling with phishing
                ZVpnService.enableLocalVpnAndAskPermission(context,
                        new PhishingEnabler(),
                        ZipsStatistics
                                .getBooleanStat("STAT_VPN_JUSTIFICATION_SHOWN", false)
                                ? null
                                : ZDetectionInternal
                                        .getConfiguration()
                                        .getJustificationIntent(context));
            }
        } else {
            // A running service is sent DisablePhishingRunnable rather than being stopped
            // directly.
            if (ZVpnService.isRunning()) {
                //disable phishing and/or content filter, see what is left.
                vpnRunnable = new DisablePhishingRunnable();
            } else {
                // There is nothing to stop, so only the feature flag is cleared.
                ZVpnService.setVpnFeatureEnabled(false);
            }
        }

        //run the chosen action on the VPN service
        if (null != vpnRunnable) {
            ZVpnService.runOnVpnService(context, vpnRunnable);
        }
    }

    /**
     * Is the VPN enabled by the user?
     *
     * @return boolean true VPN user is enabled, false not enabled.
     */
    public static boolean isVpnUserEnabled() {
        // With no explicit user choice stored, the autostart setting decides.
        return ZipsStatistics
                .getBooleanStat("STAT_VPN_USER_ENABLED", shouldAutoStart());
    }

    /**
     * Is this content filter enabled?
     *
     * @return boolean true content filter enabled, false not enabled.
     */
    public static boolean isContentFilterEnabled() {
        boolean contentFilter = ZipsStatistics.getBooleanStat("STAT_CONTENT_FILTER_ENABLED",
                false);
        return contentFilter;
    }

    /**
     * Is phishing URL sharing enabled?
     *
     * @return boolean true phishing URL sharing is enabled, false not enabled.
     */
    public static boolean isPhishingSharingEnabled() {
        boolean phishingSharing = ZipsStatistics.getBooleanStat("STAT_PHISHING_URL_SHARING",
                false);
        return phishingSharing;
    }

    /**
     * Check to see if we are suppose to autostart the VPN service.  applyPolicy() can be called to
     * display the required dialog for enabling for the service if needed.
     *
     * @return boolean true if the VPN service should start automatically
     */
    public static boolean shouldAutoStart() {
        boolean localVpn = ZipsStatistics
                .getBooleanStat("STAT_PHISHING_LOCAL_VPN", false);
        return localVpn;
    }

    /**
     * Is the vpn feature enabled?
     *
     * @return is phishing or content filter set to enabled
     */
    public static boolean isVpnFeatureEnabled() {
        // we turn on the vpn when needed based on phishing or the content filter setting
        boolean vpnFeatureEnabled = ZipsStatistics
                .getBooleanStat("STAT_PHISHING_FEATURE_ENABLED", false)
                || ZipsStatistics
                        .getBooleanStat("STAT_CONTENT_FILTER_ENABLED", false);
        return vpnFeatureEnabled;
    }

    /**
     * vpn should be running given the current states?
     *
     * @return boolean
     */
    public static boolean shouldBeRunning() {
        // If the feature is off, the result is false. With user control allowed, the user's choice
        // decides, defaulting to autostart. Otherwise only the autostart setting decides.
        if (isVpnFeatureEnabled()) {
            if (VpnUtil.isUserControlAllowed()) {
                return isVpnUserEnabled();
            }
            //we must be running
            if (VpnUtil.shouldAutoStart()) {
                return true;
            }
        }
        return false;
    }
}
