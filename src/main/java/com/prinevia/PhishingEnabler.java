/*
 * VpnRunnable that calls enablePhishing on whichever ZVpnService it is run with.
 */
package com.prinevia;

import com.prinevia.zdetection.service.ZVpnService;

public class PhishingEnabler implements ZVpnService.VpnRunnable {
    @Override
    public void run(ZVpnService vpnService) {
        vpnService.enablePhishing();
    }
}
