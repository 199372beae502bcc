/*
 * Event carrying whether the VPN is active; toString prints the bare boolean, for example
 * "VpnStatusEvent: true".
 */
package com.prinevia.zips.events.model;

public class VpnStatusEvent {
    private boolean active;

    private VpnStatusEvent(boolean active) {
        this.active = active;
    }

    public static VpnStatusEvent of(boolean active) {
        return new VpnStatusEvent(active);
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public String toString() {
        return "VpnStatusEvent: " + active;
    }
}
