/*
 * Maps each engine threat id to a constant with its category and two string resources, a name and
 * a description. getThreatType finds a constant by scanning values(), so an id outside 0 to 38
 * comes back as UNKNOWN rather than null or an exception. The display methods resolve the resource
 * through the given Context and fall back to the constant's name without one, so callers never
 * need a null check. Values must stay unique and equal to the proto numbers, because stored
 * threats and events are read back through them.
 */
package com.prinevia.zdetection.api.v1;

import android.content.Context;

import com.prinevia.zdetection.R;
import com.prinevia.zdetection.api.v1.enums.ThreatCategory;

/**
 * The kinds of threat the engine reports. The value is the threat id stored with each threat
 * (threatInternalId) and carried in the events as the proto enum threat_type, which uses the same
 * names and numbers.
 */
public enum ThreatType {
    /**
     * Value 0 is also the fallback for unmatched ids, so a stored 0 and an unknown id read back
     * the same.
     */
    UNKNOWN(0, ThreatCategory.UNKNOWN, R.string.threat_type_unknown, R.string.threat_desc_unknown),
    /**
     * Values 1 to 15 are the NETWORK category.
     */
    ARP_MITM(1, ThreatCategory.NETWORK, R.string.threat_type_arp_mitm, R.string.threat_desc_arp_mitm),
    ICMP_REDIR_MITM(2, ThreatCategory.NETWORK, R.string.threat_type_icmp_redir_mitm, R.string.threat_desc_icmp_redir_mitm),
    NETWORK_MITM(3, ThreatCategory.NETWORK, R.string.threat_type_network_mitm, R.string.threat_desc_network_mitm),
    SSL_MITM(4, ThreatCategory.NETWORK, R.string.threat_type_ssl_mitm, R.string.threat_desc_ssl_mitm),
    SSL_STRIP(5, ThreatCategory.NETWORK, R.string.threat_type_ssl_strip, R.string.threat_desc_ssl_strip),
    TRAFFIC_TAMPERING(6, ThreatCategory.NETWORK, R.string.threat_type_traffic_tampering, R.string.threat_desc_traffic_tampering),
    ROGUE_ACCESS_POINT(7, ThreatCategory.NETWORK, R.string.threat_type_rogue_access_point, R.string.threat_desc_rogue_access_point),
    ROGUE_CELLULAR_TOWER_MITM(8, ThreatCategory.NETWORK, R.string.threat_type_rogue_cellular_tower_mitm, R.string.threat_desc_rogue_cellular_tower_mitm),
    UNSECURED_WIFI_NETWORK(9, ThreatCategory.NETWORK, R.string.threat_type_unsecured_wifi_network, R.string.threat_desc_unsecured_wifi_network),
    DANGERZONE_CONNECTED(10, ThreatCategory.NETWORK, R.string.threat_type_dangerzone_connected, R.string.threat_desc_dangerzone_connected),
    GATEWAY_CHANGE(11, ThreatCategory.NETWORK, R.string.threat_type_gateway_change, R.string.threat_desc_gateway_change),
    DNS_CHANGE(12, ThreatCategory.NETWORK, R.string.threat_type_dns_change, R.string.threat_desc_dns_change),
    PROXY_CHANGE(13, ThreatCategory.NETWORK, R.string.threat_type_proxy_change, R.string.threat_desc_proxy_change),
    MALICIOUS_WEBSITE(14, ThreatCategory.NETWORK, R.string.threat_type_malicious_website, R.string.threat_desc_malicious_website),
    MALICIOUS_WEBSITE_OPENED(15, ThreatCategory.NETWORK, R.string.threat_type_malicious_website_opened, R.string.threat_desc_malicious_website_opened),
    /**
     * Values 16 to 32 are the DEVICE category.
     */
    DEVICE_ROOTED(16, ThreatCategory.DEVICE, R.string.threat_type_device_rooted, R.string.threat_desc_device_rooted),
    RUNNING_AS_ROOT(17, ThreatCategory.DEVICE, R.string.threat_type_running_as_root, R.string.threat_desc_running_as_root),
    SELINUX_DISABLED(18, ThreatCategory.DEVICE, R.string.threat_type_selinux_disabled, R.string.threat_desc_selinux_disabled),
    ANDROID_BASIC_INTEGRITY(19, ThreatCategory.DEVICE, R.string.threat_type_android_basic_integrity, R.string.threat_desc_android_basic_integrity),
    ANDROID_COMPATIBILITY_TESTING(20, ThreatCategory.DEVICE, R.string.threat_type_android_compatibility_testing, R.string.threat_desc_android_compatibility_testing),
    ANDROID_NOT_UPDATED(21, ThreatCategory.DEVICE, R.string.threat_type_android_not_updated, R.string.threat_desc_android_not_updated),
    VULNERABLE_NON_UPGRADEABLE_ANDROID_VERSION(22, ThreatCategory.DEVICE, R.string.threat_type_vulnerable_non_upgradeable_android_version, R.string.threat_desc_vulnerable_non_upgradeable_android_version),
    STAGEFRIGHT_VULNERABLE(23, ThreatCategory.DEVICE, R.string.threat_type_stagefright_vulnerable, R.string.threat_desc_stagefright_vulnerable),
    BLUEBORNE_VULNERABLE(24, ThreatCategory.DEVICE, R.string.threat_type_blueborne_vulnerable, R.string.threat_desc_blueborne_vulnerable),
    DEVELOPER_OPTIONS_ON(25, ThreatCategory.DEVICE, R.string.threat_type_developer_options_on, R.string.threat_desc_developer_options_on),
    USB_DEBUGGING_ON(26, ThreatCategory.DEVICE, R.string.threat_type_usb_debugging_on, R.string.threat_desc_usb_debugging_on),
    UNKNOWN_SOURCES_ON(27, ThreatCategory.DEVICE, R.string.threat_type_unknown_sources_on, R.string.threat_desc_unknown_sources_on),
    ANDROID_DEBUG_BRIDGE_APPS_NOT_VERIFIED(28, ThreatCategory.DEVICE, R.string.threat_type_android_debug_bridge_apps_not_verified, R.string.threat_desc_android_debug_bridge_apps_not_verified),
    GOOGLE_PLAY_PROTECT_DISABLED(29, ThreatCategory.DEVICE, R.string.threat_type_google_play_protect_disabled, R.string.threat_desc_google_play_protect_disabled),
    OVER_THE_AIR_UPDATES_DISABLED(30, ThreatCategory.DEVICE, R.string.threat_type_over_the_air_updates_disabled, R.string.threat_desc_over_the_air_updates_disabled),
    PASSCODE_NOT_ENABLED(31, ThreatCategory.DEVICE, R.string.threat_type_passcode_not_enabled, R.string.threat_desc_passcode_not_enabled),
    ENCRYPTION_NOT_ENABLED(32, ThreatCategory.DEVICE, R.string.threat_type_encryption_not_enabled, R.string.threat_desc_encryption_not_enabled),
    /**
     * Values 33 to 38 are the APPLICATION category.
     */
    APK_SUSPECTED(33, ThreatCategory.APPLICATION, R.string.threat_type_apk_suspected, R.string.threat_desc_apk_suspected),
    SIDELOADED_APP(34, ThreatCategory.APPLICATION, R.string.threat_type_sideloaded_app, R.string.threat_desc_sideloaded_app),
    OUT_OF_COMPLIANCE_APP(35, ThreatCategory.APPLICATION, R.string.threat_type_out_of_compliance_app, R.string.threat_desc_out_of_compliance_app),
    ACCESSIBILITY_ENABLED_APP(36, ThreatCategory.APPLICATION, R.string.threat_type_accessibility_enabled_app, R.string.threat_desc_accessibility_enabled_app),
    DEVICE_ADMIN_ENABLED_APP(37, ThreatCategory.APPLICATION, R.string.threat_type_device_admin_enabled_app, R.string.threat_desc_device_admin_enabled_app),
    /**
     * A new type needs a value no other constant uses and a matching proto number; 39 is the next
     * unused value.
     */
    ALWAYS_ON_VPN_APP_SET(38, ThreatCategory.APPLICATION, R.string.threat_type_always_on_vpn_app_set, R.string.threat_desc_always_on_vpn_app_set);

    /**
     * This is the id, not the ordinal. Here each value equals its constant's ordinal, but lookups
     * use value, so reordering the constants leaves ids unchanged.
     */
    private final int value;
    private final ThreatCategory category;
    /**
     * Both resource ids are resolved only when a Context is passed to the display methods.
     */
    private final int nameResId;
    private final int descriptionResId;

    ThreatType(int value, ThreatCategory category, int nameResId, int descriptionResId) {
        this.value = value;
        this.category = category;
        this.nameResId = nameResId;
        this.descriptionResId = descriptionResId;
    }

    /**
     * Returns the type with the given value, or UNKNOWN when no type has it.
     */
    public static ThreatType getThreatType(int value) {
        // Example: getThreatType(24) returns BLUEBORNE_VULNERABLE, while getThreatType(-1) or
        // getThreatType(39) return UNKNOWN. values() copies the array on every call, so each
        // lookup costs that copy and up to 39 comparisons.
        for (ThreatType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return UNKNOWN;
    }

    /**
     * The number stored with each threat and carried as threat_type in events.
     */
    public int getValue() {
        return value;
    }

    public ThreatCategory getCategory() {
        return category;
    }

    /**
     * With no Context the constant name is returned.
     */
    public String getDisplayName(Context context) {
        // Without a Context the fallback is the Java name, such as SSL_STRIP, not a translated
        // text.
        return context == null ? name() : context.getString(nameResId);
    }

    /**
     * With no Context the constant name is returned.
     */
    public String getDescription(Context context) {
        // Same fallback as getDisplayName, so a missing Context gives the same text for name and
        // description.
        return context == null ? name() : context.getString(descriptionResId);
    }
}
