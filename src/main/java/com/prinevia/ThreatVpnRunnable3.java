/*
 * Implements ZVpnService.VpnRunnable with a native run. The constructor keeps only the threat, and
 * Loader.l runs once when the class initializes.
 */
package com.prinevia;

import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.service.ZVpnService;

import z9.Loader;

public class ThreatVpnRunnable3 implements ZVpnService.VpnRunnable {
    public final Threat threat;

    static {
        Loader.l(-698912572);
    }

    public ThreatVpnRunnable3(ThreatVpnBase handler, Threat threat) {
        this.threat = threat;
    }

    @Override
    public native void run(ZVpnService service);
}
