/*
 * Holds no flag of its own. isEnabled asks the shared LocatorManager on every call, so a locator
 * configured later turns activation on without rebuilding this object.
 */
package com.prinevia.zips;

import com.prinevia.zips.locator.LocatorManager;

/**
 * Activation by e-mail domain (DomainActivity), possible when a locator service is configured.
 */
public class DomainActivation {
    private final LocatorManager locatorManager;

    DomainActivation(LocatorManager locatorManager) {
        this.locatorManager = locatorManager;
    }

    public boolean isEnabled() {
        return locatorManager.hasLocator();
    }
}
