// Stand-in for the Samsung Knox SDK's com.samsung.android.knox.net.firewall.Firewall (the SDK can't
// be had). It records the rules added and removed and whether the firewall is enabled; it filters
// no traffic.
package com.samsung.android.knox.net.firewall;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Firewall {

    public enum AddressType {
        IPV4,
        IPV6,
        IPV4_IPV6
    }

    private final List<FirewallRule> rules = new ArrayList<>();
    private boolean enabled;

    public synchronized boolean addRules(FirewallRule[] newRules) {
        rules.addAll(Arrays.asList(newRules));
        return true;
    }

    public synchronized boolean removeRules(FirewallRule[] oldRules) {
        for (FirewallRule rule : oldRules) {
            rules.remove(rule);
        }
        return true;
    }

    public synchronized boolean enableFirewall(boolean enable) {
        enabled = enable;
        return true;
    }

    public synchronized List<FirewallRule> getRules() {
        return new ArrayList<>(rules);
    }

    public synchronized boolean isFirewallEnabled() {
        return enabled;
    }
}
