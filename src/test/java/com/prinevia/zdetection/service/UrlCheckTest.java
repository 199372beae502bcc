/*
 * Checks URLs the way a user does: it types into Site Insight's check box and reads every text on
 * the SIUrlCheckActivity screen that opens. It expects the warning title for the two phishing test
 * hosts and the no-threats text for an ordinary one. The allow broadcast stores the host, not the
 * full URL, in the zvpn_whitelist preferences, and the same URL then passes. Pausing and resuming
 * shows the host in the allowed-links text, and the clear button makes the URL flagged again.
 * Protection is turned on first through the switch and served with VpnSystem.
 */
package com.prinevia.zdetection.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.assacnetworks.zips.R;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zips.AppTestSupport;
import com.prinevia.zips.PhishingAlertReceiver;
import com.prinevia.zips.ZipsActivity;
import com.prinevia.zips.events.EventPoster;
import com.prinevia.zips.events.model.SetUIEvent;
import com.prinevia.zips.insight.SIUrlCheckActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.util.ReflectionHelpers;

/**
 * Site Insight's URL check (SIUrlCheckActivity, ZDetection.scanUrl) warns of a known phishing site and
 * passes an ordinary one; allowing the phishing site (the alert's allow broadcast) puts it on the allowed-links list,
 * and the next check passes.
 */
@RunWith(RobolectricTestRunner.class)
public class UrlCheckTest {

    /**
     * This full URL is used for the allow broadcast and the later checks; the allowed-links list
     * keeps only its host.
     */
    private static final String PHISHING = "https://login-verify-account.test/signin";

    @Test
    public void phishingUrlIsFlaggedUntilAllowed() {
        ZipsActivity activity = AppTestSupport.startBehindLicenceCheck();
        ZipsStatistics.setBooleanStat("STAT_PHISHING_FEATURE_ENABLED", true);
        ZipsStatistics.setBooleanStat("STAT_PHISHING_LOCAL_VPN_USER_CONTROL", true);
        ShadowVpnService.setPrepareResult(null);
        VpnSystem system = new VpnSystem();
        EventPoster.postSticky(SetUIEvent.SITE_INSIGHT);
        AppTestSupport.idle();
        // Turned on as the user does: Site Insight's protection switch enables the phishing feature and starts the VPN.
        activity.findViewById(R.id.site_insight_continuous_protection_switch).performClick();
        system.serve();
        // Asserting the start here makes a failed start show up at this point rather than as a
        // wrong verdict later.
        assertTrue(ZVpnService.isRunning());

        // Verdicts are matched against the app's own strings, so a wording change in the resources
        // does not break the test.
        String warning = activity.getString(R.string.phishing_page_title);
        String passed = activity.getString(R.string.no_threats_detected);
        // The URL has no scheme, and the check must still flag the phishing host.
        assertTrue(check(activity, "login-verify-account.test/signin").contains(warning));
        assertTrue(check(activity, "https://www.example.org/news").contains(passed));
        // A second, different phishing host shows that the warning is not tied to a single URL.
        assertTrue(check(activity, "https://mail.secure-bank-update.example/").contains(warning));

        // setPackage makes the broadcast explicit to this app, so its ACTION_ALLOWLIST receiver
        // gets the URL and UUID extras.
        activity.sendBroadcast(new Intent(PhishingAlertReceiver.ACTION_ALLOWLIST).setPackage(activity.getPackageName())
                .putExtra("URL", PHISHING).putExtra("UUID", "alert-1"));
        // serve() idles the looper and waits for the app's scheduler and ZVpnApi's pool, so work
        // that the receiver hands off has finished before the preferences are read.
        system.serve();

        assertTrue(activity.getSharedPreferences("zvpn_whitelist", Context.MODE_PRIVATE)
                .getStringSet("whitelist", null).contains("login-verify-account.test"));
        // The verdict is passed as the assertion message, so a failure prints the screen's text.
        String verdict = check(activity, PHISHING);
        assertTrue(verdict, verdict.contains(passed));
        // The allowed-links list shows it when the screen comes back; clearing the list flags the site again.
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
        // A pause and resume of the same activity, with no new instance, is enough for the list to
        // refresh.
        controller.pause().resume();
        AppTestSupport.idle();
        assertEquals("login-verify-account.test", ((TextView) activity.findViewById(R.id.site_insight_allowed_links_text))
                .getText().toString().trim());
        // Clearing the list and serving again must remove the host, so the next check warns again.
        activity.findViewById(R.id.site_insight_clear_whitelist_button).performClick();
        system.serve();
        assertTrue(check(activity, PHISHING).contains(warning));
    }

    /** Types the URL into Site Insight's check box, presses check, runs the check screen and returns its text. */
    private static String check(ZipsActivity activity, String url) {
        ((EditText) activity.findViewById(R.id.site_insight_check_entry)).setText(url);
        View button = activity.findViewById(R.id.site_insight_check_button);
        // The button must be enabled once text is entered; otherwise performClick would do nothing
        // and no activity would start.
        assertTrue(button.isEnabled());
        button.performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so each call sees only
        // this click's start.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SIUrlCheckActivity.class.getName(), started.getComponent().getClassName());
        SIUrlCheckActivity check = Robolectric.buildActivity(SIUrlCheckActivity.class, started).setup().get();
        AppTestSupport.idle();
        List<String> texts = new ArrayList<>();
        collect(check.getWindow().getDecorView(), texts);
        // The check screen is finished once its text has been read.
        check.finish();
        return String.join("\n", texts);
    }

    /**
     * A depth-first walk over the view tree that collects every TextView's text in child order,
     * hidden views included. EditText is a TextView, so the text of entry fields is collected too.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
