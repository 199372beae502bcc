/*
 * Four no-argument notifications: a start and a stop for each of the two VPN sources.
 */
package com.prinevia.zdetection.internal;

/**
 * Told when the local VPN, or another app's VPN, starts or stops.
 */
public interface ZVpnCallback {
    void onExternalVpnStarted();

    void onExternalVpnStopped();

    void onVpnStarted();

    void onVpnStopped();
}
