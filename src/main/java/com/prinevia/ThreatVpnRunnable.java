/*
 * VpnRunnable that keeps the Threat given to its constructor in field a, with run implemented
 * natively; the ThreatVpnBase argument is not stored.
 */
package com.prinevia;

import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.service.ZVpnService;

import z9.Loader;

public class ThreatVpnRunnable implements ZVpnService.VpnRunnable {
  public final Threat a;

  static {
    Loader.l(923890423);
  }

  public ThreatVpnRunnable(ThreatVpnBase base, Threat t) {
    a = t;
  }

  @Override
  public native void run(ZVpnService zVpnService);
}
