package com.prinevia.zdetection.internal;

/**
 * Told when the device joins or leaves a Wi-Fi network (see ZDetectionInternal.addNetworkCallback).
 */
public interface NetworkCallback {
    /**
     * @param ssid    the SSID of the network now connected
     * @param changed true when it differs from the network connected before
     */
    void onConnect(String ssid, boolean changed);

    /**
     * @param ssid the SSID of the network that was left
     */
    void onDisconnect(String ssid);
}
