/*
 * Inert filter: isActive always returns false and apply does nothing, so a caller gating on
 * isActive never runs apply.
 */
package com.prinevia.zips;

import android.app.Activity;

/**
 * Applied to the permission screens when active; this build has no licence condition that turns it
 * on.
 */
public class CrashOnLicenseFilter {

    public boolean isActive() {
        return false;
    }

    public void apply(Activity activity) {
    }
}
