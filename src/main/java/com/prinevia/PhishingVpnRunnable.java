/*
 * VpnRunnable that, when run against a ZVpnService, calls its enablePhishing.
 */
package com.prinevia;

public class PhishingVpnRunnable implements com.prinevia.zdetection.service.ZVpnService.VpnRunnable {
  @Override
  public void run(com.prinevia.zdetection.service.ZVpnService zVpnService) {
    zVpnService.enablePhishing();
  }
}
