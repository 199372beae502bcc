// Stand-in for the Samsung Knox SDK's com.samsung.android.knox.net.wifi.WifiPolicy (the SDK can't
// be had). It records the blocked networks, the minimum security level and the profiles set.
package com.samsung.android.knox.net.wifi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Setters always return true and run no permission check, where Knox throws SecurityException for
 * a caller without its Wi-Fi admin permission.
 */
public class WifiPolicy {

    private final List<String> blockedNetworks = new ArrayList<>();
    private final Map<String, WifiAdminProfile> profiles = new HashMap<>();
    private int minimumRequiredSecurity;

    public synchronized boolean addBlockedNetwork(String ssid) {
        if (!blockedNetworks.contains(ssid)) {
            blockedNetworks.add(ssid);
        }
        return true;
    }

    public synchronized boolean removeBlockedNetwork(String ssid) {
        return blockedNetworks.remove(ssid);
    }

    public synchronized List<String> getBlockedNetworks() {
        return new ArrayList<>(blockedNetworks);
    }

    public synchronized boolean setMinimumRequiredSecurity(int security) {
        minimumRequiredSecurity = security;
        return true;
    }

    public synchronized int getMinimumRequiredSecurity() {
        return minimumRequiredSecurity;
    }

    public synchronized boolean setWifiProfile(WifiAdminProfile profile) {
        profiles.put(profile.ssid, profile);
        return true;
    }

    public synchronized WifiAdminProfile getWifiProfile(String ssid) {
        return profiles.get(ssid);
    }
}
