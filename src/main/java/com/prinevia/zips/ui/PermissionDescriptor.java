/*
 * Resolves the icon, justification texts, warning and title that the permission screens show for
 * one stored permission name, through a chain of equals checks run again on every call. The name
 * is the only state held. For the VPN pseudo-permission, results come from VpnUtil flags read
 * afresh on each call, and the location text also depends on ZipsStatistics values, so two calls
 * can differ. isUserControlAllowed merges two VpnUtil flags and feeds the icon, justification and
 * site-insight title choices for the VPN entry.
 */
package com.prinevia.zips.ui;

import android.Manifest;
import android.content.Context;
import android.text.Html;

import com.assacnetworks.zips.R;
import com.prinevia.zdetection.utils.VpnUtil;
import com.prinevia.zdetection.utils.ZipsStatistics;

/**
 * Maps one permission name, either an Android Manifest constant or a "prinevia.mock.permission.*"
 * pseudo-permission, to the icon, texts and titles shown on the permission screens. Every lookup
 * compares the name with equals, so a null name throws on first use.
 */
public class PermissionDescriptor {
    /**
     * Set once by the constructor, and every getter except getAllowPrompt and getIntroTitle
     * branches on it.
     */
    private String permissionName;

    public PermissionDescriptor(String permissionName) {
        this.permissionName = permissionName;
    }

    /**
     * Returns the same prompt for every permission; the stored name is not consulted.
     */
    public String getAllowPrompt(Context context) {
        return context.getString(R.string.please_allow_permission);
    }

    /**
     * Both location constants share one icon, and WRITE_EXTERNAL_STORAGE and
     * MANAGE_EXTERNAL_STORAGE both map to the SD-card drawable.
     */
    public int getIconResource() {
        if (permissionName.equals(Manifest.permission.ACCESS_FINE_LOCATION)
                || permissionName.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return R.drawable.permission_location;
        } else if (permissionName.equals(Manifest.permission.READ_PHONE_STATE)) {
            return R.drawable.permission_phone_state;
        }
        else if (permissionName.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return R.drawable.permission_sd_card;
        }
        else if (permissionName.equals("prinevia.mock.permission.battery")) {
            return R.drawable.permission_battery;
        }
        else if (permissionName.equals(Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            return R.drawable.permission_sd_card;
        }else if (permissionName.equals("prinevia.mock.permission.localvpn")) {
                // The phishing icon wins if any one condition holds. Example: feature off,
                // auto-start off, user control allowed gives phishing_vpn; all three false gives
                // permission_vpn.
                if (VpnUtil.isVpnFeatureEnabled() || VpnUtil.shouldAutoStart() || isUserControlAllowed()) {
                    return R.drawable.phishing_vpn;
                }
                return R.drawable.permission_vpn;
        }
        else if (permissionName.equals("prinevia.mock.permission.deviceadmin")) {
            // Device admin has no icon, so callers get the same -1 as for an unrecognized name.
            return -1;
        }
        else if (permissionName.equals("prinevia.mock.permission.knox")) {
            return R.drawable.permission_knox;
        } else {
            String errmsg = "Unrecognized permission: " + permissionName;
            // Unrecognized permissions return an invalid resource; the caller has to handle it.
            return -1;
        }
    }

    public String getIntroTitle(Context context) {
        return context.getString(R.string.permission_intro_title);
    }

    /**
     * The count only matters for READ_PHONE_STATE; device admin and unrecognized names return the
     * empty string.
     */
    public String getJustification(Context context, int count) {
        String justification = "";
        String message = "getMessage(" + permissionName + "): count=" + count;

        if (permissionName.equals(Manifest.permission.ACCESS_FINE_LOCATION) ||
                permissionName.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {

            StringBuilder refJustification = new StringBuilder();
            // The app name fills the placeholder of the Wi-Fi location text, which always comes
            // first.
            refJustification.append(context.getString(R.string.permission_location_wifi_justification, context.getString(R.string.app_name)));

            long privacyUpdate = ZipsStatistics.getLStat("STAT_PRIVACY_DOWNLOAD_DATE");
            // The threat paragraph is added only when the privacy download date stat is above 0
            // and the location-required stat is true, with false as the default passed; otherwise
            // only the Wi-Fi text is returned.
            if (privacyUpdate > 0 && ZipsStatistics.getBooleanStat("STAT_LOCATION_REQUIRED", false)) {
                refJustification.append("\n\n").append(context.getString(R.string.permission_location_threat_justification));
            }
            justification = refJustification.toString();

        } else if (permissionName.equals(Manifest.permission.READ_PHONE_STATE)) {

            // Example: count 0 or 1 gives the phone-state justification, count 2 or more switches
            // to the permission_required text.
            if (count >= 2) {
                justification = context.getString(R.string.permission_required);
            } else {
                justification = context.getString(R.string.permission_phone_state_justification);
            }

        } else if (permissionName.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            justification = context.getString(R.string.permission_sdcard_justification);

        } else if (permissionName.equals(Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {

           String appName = context.getString(R.string.app_name);
           // The app name fills three placeholders, then Html.fromHtml(...).toString() strips the
           // markup so plain text is returned.
           String justificationResource = context.getString(R.string.permission_storage_justification,appName,appName,appName);
           justification = Html.fromHtml(justificationResource).toString();

        }  else if (permissionName.equals("prinevia.mock.permission.battery")) {

            justification = context.getString(R.string.permission_battery_justification,
                    context.getString(R.string.app_name));

        } else if (permissionName.equals("prinevia.mock.permission.localvpn")) {

            // Content filtering is checked first and overrides the phishing texts; the last
            // fallback formats app_label rather than app_name.
            if (VpnUtil.isContentFilterEnabled()) {
                justification = context.getString(R.string.permission_vpn_justification_content_filter,
                        context.getString(R.string.app_name));
            } else if (VpnUtil.isVpnFeatureEnabled()) {
                if (isUserControlAllowed()) {
                    justification = context.getString(R.string.permission_vpn_justification_phishing_user_control,
                            context.getString(R.string.app_name));

                } else {
                    justification = context.getString(R.string.permission_vpn_justification_phishing,
                            context.getString(R.string.app_name));
                }
            } else {
                justification = context.getString(R.string.permission_vpn_justification,
                        context.getString(R.string.app_label));
            }

        } else if (permissionName.equals("prinevia.mock.permission.deviceadmin")) {

        } else if (permissionName.equals("prinevia.mock.permission.knox")) {
            justification = context.getString(R.string.permission_knox_justification);
        } else {
            String errmsg = "Unrecognized permission: " + permissionName;
        }

        message = "\t" + justification;

        return justification;
    }

    /**
     * Only the VPN and Knox entries produce extra text; every other name, and the VPN entry while
     * the VPN feature is off, returns the empty string.
     */
    String getMoreJustification(Context context, int count) {
        String justification = "";
        String message = "getMoreMessage(" + permissionName + "): count=" + count;

        if (permissionName.equals("prinevia.mock.permission.localvpn")) {
            if (VpnUtil.isVpnFeatureEnabled()) {
                if(VpnUtil.isPhishingSharingEnabled()) {
                    // The four trailing newlines separate the manual-setup text from the remote or
                    // local paragraph appended below. When VpnUtil.isPhishingSharingEnabled() is false, only that
                    // paragraph is returned.
                    justification = context.getString(R.string.permission_vpn_justification_phishing_manual,
                            context.getString(R.string.app_label)) + 
                        "\n\n\n\n";
                }
                // With false passed as the default, the local-inspection paragraph is used unless
                // the remote-inspection stat is true.
                if (ZipsStatistics.getBooleanStat("STAT_PHISHING_REMOTE_INSPECTION", false)) {
                    justification += context.getString(R.string.permission_vpn_justification_phishing_more_remote);
                }
                else
                {
                    justification += context.getString(R.string.permission_vpn_justification_phishing_more_local);
                }
            }
        } else if (permissionName.equals("prinevia.mock.permission.knox")) {
            justification = context.getString(R.string.permission_knox_justification_more);
        }
        
        return justification;
    }

    /**
     * Only READ_PHONE_STATE has a warning. Example: count 0 or below returns "", count 1 returns
     * the justification-required warning, count 2 or more returns permission_required, both
     * flattened from HTML to plain text.
     */
    public String getWarningText(Context context, int count) {
        if (permissionName.equals(Manifest.permission.READ_PHONE_STATE)) {
            int messageId;
            if (count >= 2) {
                messageId = R.string.permission_required;
            } else if (count == 1) {
                messageId = R.string.permission_justification_required_warning;
            } else {
                return "";
            }
            return Html.fromHtml(context.getString(messageId)).toString();
        }
        return "";
    }

    /**
     * The title is empty for location, WRITE_EXTERNAL_STORAGE, device admin, Knox and unrecognized
     * names, and also for the VPN entry when neither content filtering, user control nor
     * auto-start applies.
     */
    public String getSiteInsightTitle(Context context) {
        String title = "";

        if (permissionName.equals(Manifest.permission.ACCESS_FINE_LOCATION) ||
                permissionName.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {

            title = "";

        } else if (permissionName.equals(Manifest.permission.READ_PHONE_STATE)) {

            title = context.getString(R.string.permission_phone_state_title);

        } else if (permissionName.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            title = "";

        } else if (permissionName.equals("prinevia.mock.permission.battery")) {

            title = context.getString(R.string.permission_battery_title);

        }else if (permissionName.equals(Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {

            title = context.getString(R.string.permission_storage_title);

        } else if (permissionName.equals("prinevia.mock.permission.localvpn")) {
            // Content filtering takes precedence. Because isUserControlAllowed is false whenever
            // auto-start is on, the separate shouldAutoStart check is what selects the phishing
            // title in the auto-start case.
            if (VpnUtil.isContentFilterEnabled()) {
                title = context.getString(R.string.site_insight_title_content_filtering);
            } else if (isUserControlAllowed() || VpnUtil.shouldAutoStart()) {
                title = context.getString(R.string.site_insight_title_phishing);
            } else {
                title = "";
            }
        } else if (permissionName.equals("prinevia.mock.permission.deviceadmin")) {

            title = "";

        } else if (permissionName.equals("prinevia.mock.permission.knox")) {

            title = "";

        } else {
            String errmsg = "Unrecognized permission: " + permissionName;
        }

        String message = "Site insight Title: " + title;

        return title;
    }

    /**
     * Auto-start overrides user control: when VpnUtil.shouldAutoStart() is true this always returns false,
     * otherwise it returns VpnUtil.isUserControlAllowed().
     */
    boolean isUserControlAllowed() {
        // Both flags are read fresh on every call, with no caching.
        boolean allowUserControl = VpnUtil.isUserControlAllowed();
        boolean autoStartVpn = VpnUtil.shouldAutoStart();
        String message = "\tallowUserControl: " + allowUserControl;
        message = "\tautoStartVpn: " + autoStartVpn;
        // Example: auto-start true with user control true gives false; auto-start false with user
        // control true gives true.
        return autoStartVpn?false:allowUserControl;
    }
}
