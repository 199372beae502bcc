/*
 * Stub branding hook: isEnabled always answers false and apply leaves the activity untouched.
 */
package com.prinevia.zips;

import android.app.Activity;

/**
 * Branding applied to the EULA screen when enabled; this build has none.
 */
public class ActivityCustomizer {

    public boolean isEnabled() {
        return false;
    }

    public void apply(Activity activity) {
    }
}
