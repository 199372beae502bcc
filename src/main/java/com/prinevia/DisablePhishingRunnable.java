/*
 * VpnRunnable that, given a ZVpnService, calls its disablePhishing method.
 */
package com.prinevia;

import com.prinevia.zdetection.service.ZVpnService;

public class DisablePhishingRunnable implements ZVpnService.VpnRunnable {
    @Override
    public void run(ZVpnService _this) {
        _this.disablePhishing();
    }
}
