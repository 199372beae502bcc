// Stand-in for the Samsung Knox SDK's com.samsung.android.knox.net.nap.NetworkAnalytics (the SDK
// can't be had). It records the registered monitor profiles and which of them are started; it
// collects no traffic. Return values: 0 for success, -1 for an unknown profile.
package com.samsung.android.knox.net.nap;

import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

public class NetworkAnalytics {

    private final Set<String> registeredProfiles = new HashSet<>();
    private final Set<String> startedProfiles = new HashSet<>();

    /** Registers the profile named by profile_attribute.profile_name in the JSON parameters. */
    public synchronized int registerNetworkMonitorProfile(String parameters) {
        try {
            String name = new org.json.JSONObject(parameters).getJSONObject("NETWORK_ANALYTICS_PARAMETERS")
                    .getJSONObject("profile_attribute").getString("profile_name");
            registeredProfiles.add(name);
            return 0;
        } catch (org.json.JSONException e) {
            return -1;
        }
    }

    public synchronized int unregisterNetworkMonitorProfile(String profileName) {
        startedProfiles.remove(profileName);
        return registeredProfiles.remove(profileName) ? 0 : -1;
    }

    /** 1 when the profile is registered, else 0. */
    public synchronized int isProfileActivated(String profileName) {
        return registeredProfiles.contains(profileName) ? 1 : 0;
    }

    public synchronized int start(String profileName, Bundle parameters) {
        if (!registeredProfiles.contains(profileName)) {
            return -1;
        }
        startedProfiles.add(profileName);
        return 0;
    }

    public synchronized int stop(String profileName) {
        return startedProfiles.remove(profileName) ? 0 : -1;
    }

    public synchronized boolean isStarted(String profileName) {
        return startedProfiles.contains(profileName);
    }
}
