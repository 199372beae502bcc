/*
 * Robolectric tests for the screens reached from the slide-out menu, the subscription screen and
 * the long EULA. Each test starts the main activity, changes a statistic, a shadow value or a
 * sticky event where needed, and then opens the screen through the menu or an event. It then reads
 * the screen's views or the intent it started. Activities started from a screen are built with
 * Robolectric from the recorded intent, and their texts are compared with the app's string
 * resources.
 */
package com.prinevia.zips.ui;

import static com.prinevia.zips.AppTestSupport.currentScreen;
import static com.prinevia.zips.AppTestSupport.idle;
import static com.prinevia.zips.ui.ThreatScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.assacnetworks.zips.R;
import com.prinevia.shadows.ShadowZcloud;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.ZDetection;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zips.AppTestSupport;
import com.prinevia.zips.ZipsActivity;
import com.prinevia.zips.events.EventPoster;
import com.prinevia.zips.events.model.SetUIEvent;
import com.prinevia.zips.events.model.ThreatEvent;
import com.prinevia.zips.ui.eula.EulaActivity;
import com.prinevia.zips.ui.eula.EulaFragment;
import com.prinevia.zips.ui.eula.PrivacyActivity;
import com.prinevia.zips.ui.menu.AboutFragment;
import com.prinevia.zips.ui.menu.privacy.PrivacyPolicyFragment;
import com.prinevia.zips.ui.subscription.SubscriptionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The slide-out menu's screens (about with its privacy page, share, privacy summary), the subscription screen and
 * the long EULA.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

    @Test
    public void aboutShowsThreatStateAndOpensPrivacyPage() {
        ZipsActivity activity = AppTestSupport.startBehindLicenceCheck();
        // The threat is raised directly through the SDK tester; the wait only needs the sticky
        // ThreatEvent to exist, whatever it counts.
        ZDetection.createZDetectionTester().testThreatWithThreatType(ThreatType.SSL_STRIP);
        waitFor(() -> EventPoster.getSticky(ThreatEvent.class) != null);

        selectMenuItem(activity, R.id.menuAboutZips);
        Fragment screen = currentScreen(activity);
        assertTrue(String.valueOf(screen), screen instanceof AboutFragment);
        // With that threat classified, About's status title reads as a detected risk.
        assertEquals(activity.getString(R.string.risk_detected),
                ((TextView) screen.getView().findViewById(R.id.db_status_title)).getText().toString());

        screen.getView().findViewById(R.id.about_privacy).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), started.getComponent().getClassName());
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, started).setup().get();
        // The body is stored as HTML, so the expected text is the same string rendered by
        // Html.fromHtml and reduced to plain text.
        assertEquals(Html.fromHtml(activity.getString(R.string.privacy_body)).toString(),
                ((TextView) privacy.findViewById(R.id.privacy_body)).getText().toString());
    }

    @Test
    public void shareSendsTheScreensMessage() {
        ZipsActivity activity = AppTestSupport.startBehindLicenceCheck();
        selectMenuItem(activity, R.id.menuShare);
        Fragment screen = currentScreen(activity);
        assertTrue(String.valueOf(screen), screen instanceof ShareFragment);

        screen.getView().findViewById(R.id.share_button).performClick();
        // The button starts a chooser that carries the actual send intent in EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String message = ((TextView) screen.getView().findViewById(R.id.share_message)).getText().toString();
        assertEquals(activity.getString(R.string.share_message), message);
        // The sent text is the on-screen message, four spaces, then the share URL filled in with
        // "user_id".
        assertEquals(message + "    " + activity.getString(R.string.share_url, "user_id"),
                send.getStringExtra(Intent.EXTRA_TEXT));
        // The glass pane is visible once the share has been started.
        assertEquals(View.VISIBLE, screen.getView().findViewById(R.id.glassPane).getVisibility());
    }

    @Test
    public void privacyScreenListsThePolicysCollectables() {
        ZipsActivity activity = AppTestSupport.startBehindLicenceCheck();
        ZipsStatistics.setBooleanStat("privacy_summary_enabled", true);
        // The mixed case and the space after the comma are kept as they are; the lists below show
        // that both names are recognised.
        ShadowZcloud.policyCollectables = "device_info, Network_Info";

        selectMenuItem(activity, R.id.menuPrivacyPolicy);
        Fragment screen = currentScreen(activity);
        assertTrue(String.valueOf(screen), screen instanceof PrivacyPolicyFragment);

        // The first list shows what the policy does not collect: location is there, device info is
        // not.
        List<String> notCollected = rows(screen.getView().findViewById(R.id.rclCollectiblePrivacyPolicy));
        assertTrue(notCollected.toString(), notCollected.contains(activity.getString(R.string.privacy_policy_location)));
        assertTrue(notCollected.toString(), !notCollected.contains(activity.getString(R.string.privacy_policy_device)));

        // The button switches the same list to what the policy may access.
        screen.getView().findViewById(R.id.btnCanAccess).performClick();
        idle();
        // Exactly two rows, device then Wi-Fi, in this order; Network_Info appears as the Wi-Fi
        // row.
        assertEquals(Arrays.asList(activity.getString(R.string.privacy_policy_device), activity.getString(R.string.privacy_policy_wifi)),
                rows(screen.getView().findViewById(R.id.rclCollectiblePrivacyPolicy)));
    }

    @Test
    public void subscriptionScreenIsRootWithoutSubscription() {
        ZipsActivity activity = AppTestSupport.startBehindLicenceCheck();
        // What the VPN screen's upgrade button posts.
        EventPoster.postSticky(SetUIEvent.SUBSCRIPTION);
        idle();
        assertTrue(String.valueOf(currentScreen(activity)), currentScreen(activity) instanceof SubscriptionFragment);
        // A stack size of 1 means the subscription screen took the stack's place instead of being
        // pushed over the dashboard.
        assertEquals(1, activity.getStackSize());
    }

    @Test
    public void eulaScreenOpensTheLongEula() {
        // Started without passing the licence check, so the first screen is the EULA.
        ZipsActivity activity = AppTestSupport.startApp();
        Fragment screen = currentScreen(activity);
        assertTrue(String.valueOf(screen), screen instanceof EulaFragment);

        screen.getView().findViewById(R.id.eula_body).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EulaActivity.class.getName(), started.getComponent().getClassName());
        EulaActivity eula = Robolectric.buildActivity(EulaActivity.class, started).setup().get();
        assertEquals(Html.fromHtml(activity.getString(R.string.eula_body)).toString(),
                ((TextView) eula.findViewById(R.id.eula_body_long)).getText().toString());
    }

    /** Opens the slide-out menu with the top bar's menu button and picks an item in it. */
    static void selectMenuItem(ZipsActivity activity, int itemId) {
        // Clicks the menu button every time, unlike NavigationTest.clickMenuItem, which first
        // checks whether the menu is already open.
        activity.findViewById(R.id.action_container).performClick();
        idle();
        activity.findViewById(itemId).performClick();
        idle();
    }

    /** The texts of a list's rows, laid out at a phone's size. */
    static List<String> rows(ViewGroup list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> texts = new ArrayList<>();
        // Only direct children are read. A row that is not itself a TextView appears as its
        // toString(), which still shows in a failure message but never equals a string resource.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            texts.add(row instanceof TextView ? ((TextView) row).getText().toString() : String.valueOf(row));
        }
        return texts;
    }
}
