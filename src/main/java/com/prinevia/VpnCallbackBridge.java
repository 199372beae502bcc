/*
 * ZVpnCallback whose four start and stop notifications, for this app's VPN and for external ones,
 * are native methods. It keeps the DetectionManager given at construction as owner.
 */
package com.prinevia;

import com.prinevia.zdetection.internal.ZVpnCallback;

import z9.Loader;

public class VpnCallbackBridge implements ZVpnCallback {
    public final DetectionManager owner;

    static {
        Loader.l(-985984174);
    }

    @Override
    public native void onExternalVpnStarted();

    @Override
    public native void onExternalVpnStopped();

    @Override
    public native void onVpnStarted();

    @Override
    public native void onVpnStopped();

    public VpnCallbackBridge(DetectionManager owner) {
        this.owner = owner;
    }
}
