/*
 * Implements ZVpnService.VpnRunnable with a native run that receives the VPN service; the given
 * SinkholeThread is not stored.
 */
package com.prinevia;

import com.prinevia.zdetection.service.ZVpnService;

import z9.Loader;

public class SinkholeVpnRunnable implements ZVpnService.VpnRunnable {
    static {
        Loader.l(2070886000);
    }

    public SinkholeVpnRunnable(SinkholeThread sinkholeThread) {
    }

    @Override
    public native void run(ZVpnService zVpnService);
}
