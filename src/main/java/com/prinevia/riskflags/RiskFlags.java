/*
 * Parses the policy's collectable list once, in the constructor, into a lowercase list without
 * duplicates. After that the object never changes, and each has method is one list lookup.
 * Location alone also needs the accuracy flag that was given at construction.
 */
package com.prinevia.riskflags;

import java.util.ArrayList;
import java.util.List;

/**
 * The kinds of data the policy lets the app collect. The policy names them in one
 * comma-separated string, e.g. "device_info,location,installed_apps,carrier,network_info,
 * site_insight_urls"; names are trimmed and compared without case, unknown names are ignored.
 */
public class RiskFlags {
    public static final String DEVICE_INFO = "device_info";
    public static final String LOCATION = "location";
    public static final String INSTALLED_APPS = "installed_apps";
    public static final String CARRIER = "carrier";
    public static final String NETWORK_INFO = "network_info";
    public static final String SITE_INSIGHT_URLS = "site_insight_urls";

    /**
     * Keeps the order in which names were first seen, which toString shows.
     */
    private final List<String> collectables = new ArrayList<>();
    private final boolean hasLocationAccuracy;

    /**
     * @param policyCollectables  the policy's list, may be null
     * @param hasLocationAccuracy whether precise location is available, may be null (= no)
     */
    public RiskFlags(String policyCollectables, Boolean hasLocationAccuracy) {
        if (policyCollectables != null) {
            // Example: " Device_Info, ,location,device_info" gives [device_info, location]. The
            // blank piece is dropped and the repeat is skipped.
            for (String name : policyCollectables.split(",")) {
                String flag = name.trim().toLowerCase();
                if (flag.length() > 0 && !collectables.contains(flag)) {
                    collectables.add(flag);
                }
            }
        }
        // Boolean.TRUE.equals maps both null and FALSE to false without unboxing a null.
        this.hasLocationAccuracy = Boolean.TRUE.equals(hasLocationAccuracy);
    }

    public boolean hasDeviceInfo() {
        return collectables.contains(DEVICE_INFO);
    }

    /**
     * Location is collected only when the policy asks for it and precise location is available.
     */
    public boolean getValid() {
        // Example: the list "location" with accuracy null gives false; "location" with TRUE gives
        // true.
        return collectables.contains(LOCATION) && hasLocationAccuracy;
    }

    public boolean hasInstalledApps() {
        return collectables.contains(INSTALLED_APPS);
    }

    public boolean hasCarrier() {
        return collectables.contains(CARRIER);
    }

    public boolean hasNetworkInfo() {
        return collectables.contains(NETWORK_INFO);
    }

    public boolean hasSiteInsightUrls() {
        return collectables.contains(SITE_INSIGHT_URLS);
    }

    @Override
    public String toString() {
        // Prints, for example, RiskFlags[device_info, location] locationAccuracy=true.
        return "RiskFlags" + collectables + " locationAccuracy=" + hasLocationAccuracy;
    }
}
