/*
 * A marker event with a single fixed string form; every instance is alike.
 */
package com.prinevia.zips.events.model;

/**
 * Posted after the Wi-Fi state has settled (WifiStateMonitor); carries no payload, subscribers read
 * the current network themselves.
 */
public class NetworkEvent {
    /**
     * The private constructor leaves of() as the only way to create one.
     */
    private NetworkEvent() {
    }

    public static NetworkEvent of() {
        return new NetworkEvent();
    }

    @Override
    public String toString() {
        return "NetworkEvent";
    }
}
