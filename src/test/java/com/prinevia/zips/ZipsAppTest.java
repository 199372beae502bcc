/*
 * Covers the first screens of a fresh install. With no acceptance stored, startApp lands on the
 * EULA, and the answer given there decides the screen after a simulated restart. restart tears the
 * activity down through its controller and clears sticky events, so only stored preferences carry
 * over. It then builds a new activity and asks the app to decide its state again.
 */
package com.prinevia.zips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.TextView;
import com.assacnetworks.zips.R;
import com.prinevia.zips.ui.activation.ActivationFragment;
import com.prinevia.zips.ui.eula.EulaFragment;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The app starts on the EULA for a device that is not activated, and keeps an acceptance. */
@RunWith(RobolectricTestRunner.class)
public class ZipsAppTest {

    @Test
    public void newDeviceStartsOnTheEula() {
        ZipsActivity activity = AppTestSupport.startApp();

        // The EULA fragment holds the main container, with the body text from resources and its
        // accept button shown.
        assertTrue(AppTestSupport.currentScreen(activity) instanceof EulaFragment);
        Context ctx = RuntimeEnvironment.getApplication();
        assertEquals(ctx.getString(R.string.eula_body),
                ((TextView) activity.findViewById(R.id.eula_body)).getText().toString());
        assertTrue(activity.findViewById(R.id.eula_accept).isShown());
    }

    @Test
    public void eulaAnswerIsKeptAcrossARestart() {
        ZipsActivity activity = AppTestSupport.startApp();

        // Declined: the next start asks again.
        activity.findViewById(R.id.eula_decline).performClick();
        // Declining stores nothing that skips the EULA, so the restart lands on it again.
        activity = restart(activity);
        assertTrue(AppTestSupport.currentScreen(activity) instanceof EulaFragment);

        // Accepted: the app moves on to activation (not logged in), and a restart does not show the EULA again.
        activity.findViewById(R.id.eula_accept).performClick();
        // The screen change after the accept click goes through the main looper, so the looper
        // must drain before the check.
        AppTestSupport.idle();
        assertTrue(AppTestSupport.currentScreen(activity) instanceof ActivationFragment);
        activity = restart(activity);
        assertTrue(AppTestSupport.currentScreen(activity) instanceof ActivationFragment);
    }

    /** Ends the activity and starts the app's screen decision again as a new process would: no sticky events, only prefs. */
    private static ZipsActivity restart(ZipsActivity activity) {
        activity.finish();
        // Robolectric keeps the activity's controller in a private field of its shadow; it is read
        // reflectively to run the remaining lifecycle steps.
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
        controller.pause().stop().destroy();
        AppTestSupport.idle();
        // Sticky events stay in the static default bus across activities; removing them leaves
        // only preferences to decide the next screen.
        EventBus.getDefault().removeAllStickyEvents();
        ZipsActivity next = Robolectric.buildActivity(ZipsActivity.class).setup().get();
        // The new activity is built first and the app's state decision is scheduled after it, so
        // the decision reaches a created activity.
        ZipsApp.getInstance().scheduleStateUpdate();
        AppTestSupport.idle();
        return next;
    }
}
