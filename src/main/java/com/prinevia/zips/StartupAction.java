/*
 * A caller tests isPending, then runs execute against the activity being started.
 */
package com.prinevia.zips;

import android.app.Activity;

/**
 * An action deferred until the main activity starts. ZipsApp holds none unless one is pending.
 */
public interface StartupAction {
    boolean isPending();

    void execute(Activity activity);
}
