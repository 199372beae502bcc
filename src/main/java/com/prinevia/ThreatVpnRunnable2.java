/*
 * VpnRunnable holding the constructor's Threat in field a and running natively; the ThreatVpnBase
 * argument is not stored, and Loader.l runs in the static initializer.
 */
package com.prinevia;

import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.service.ZVpnService;

import z9.Loader;

public class ThreatVpnRunnable2 implements ZVpnService.VpnRunnable {
  public final Threat a;

  @Override
  public native void run(ZVpnService zVpnService);

  static {
    Loader.l(-56325976);
  }

  public ThreatVpnRunnable2(ThreatVpnBase base, Threat threat) {
    this.a = threat;
  }
}
