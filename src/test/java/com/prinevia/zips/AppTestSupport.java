/*
 * Brings the real app to a known screen under Robolectric for the other tests. startApp sets the
 * device defaults before it builds ZipsActivity through its full lifecycle, then drains the main
 * looper. startBehindLicenceCheck builds on startApp: it posts the dashboard event as a sticky
 * event and drains the looper again. currentScreen reads whichever fragment holds the main
 * container.
 */
package com.prinevia.zips;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import com.assacnetworks.zips.R;
import com.prinevia.zips.events.EventPoster;
import com.prinevia.zips.events.model.SetUIEvent;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the real app (the manifest's ZipsApp and its launcher ZipsActivity) for the tests. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Launches ZipsActivity as the launcher would and lets the main looper run. */
    public static ZipsActivity startApp() {
        deviceDefaults();
        // setup() runs create, start, resume and making the activity visible, so it is fully shown
        // before the looper drains.
        ZipsActivity activity = Robolectric.buildActivity(ZipsActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Starts behind the licence check: the licence check itself stays in force (nothing activates the device);
     * the run begins where an activated device would be, with the app's own SetUIEvent.DASHBOARD.
     */
    public static ZipsActivity startBehindLicenceCheck() {
        ZipsActivity activity = startApp();
        // This is posted only after startApp has drained the looper, so it lands on the screen the
        // start already chose and moves it to the dashboard.
        EventPoster.postSticky(SetUIEvent.DASHBOARD);
        idle();
        return activity;
    }

    /** What a device answers where Robolectric answers null: no managed configuration is an empty bundle. */
    public static void deviceDefaults() {
        Context ctx = RuntimeEnvironment.getApplication();
        shadowOf((RestrictionsManager) ctx.getSystemService(Context.RESTRICTIONS_SERVICE))
                .setApplicationRestrictions(new Bundle());
    }

    /** Runs the main looper's due work, then lets delayed messages of the next seconds run. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        // idleFor advances the looper's clock by two seconds, so messages posted with delays up to
        // that also run; longer delays stay queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The screen shown in ZipsActivity's main container. */
    public static Fragment currentScreen(ZipsActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }
}
