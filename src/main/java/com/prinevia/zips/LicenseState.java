/*
 * Holds only the EULA source and answers from it on demand. isEulaPending delegates without
 * caching, so it follows acceptance as it changes.
 */
package com.prinevia.zips;

import com.prinevia.zips.eula.EulaProvider;

/**
 * What stands between this device and a working licence, as far as the app itself can tell.
 */
public class LicenseState {
    private final EulaProvider eula;

    LicenseState(EulaProvider eula) {
        this.eula = eula;
    }

    /**
     * The EULA still has to be accepted and was not declined.
     */
    public boolean isEulaPending() {
        return eula.shouldShowEulaNotification();
    }
}
