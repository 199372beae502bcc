/*
 * Robolectric tests that start the main activity past the licence check, open the diagnostics
 * activity by long-pressing the menu's About item, and check what it and the activities it starts
 * show. No activity starts by itself. openDiagnostics and startNext read the intent the caller
 * recorded as started, check its class, build that activity from it and then call idle. The texts
 * helper lays a list out at a fixed size before walking its views, because a ListView creates its
 * row views only during layout. Stats and shadow fields are set before a screen is opened so that
 * the screen shows them.
 */
package com.prinevia.zips.ui;

import static com.prinevia.zips.AppTestSupport.currentScreen;
import static com.prinevia.zips.AppTestSupport.idle;
import static com.prinevia.zips.ui.ThreatScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.assacnetworks.zips.R;
import com.prinevia.shadows.ShadowZDetection;
import com.prinevia.shadows.ShadowZcloud;
import com.prinevia.zdetection.api.v1.RuleRunLevel;
import com.prinevia.zdetection.api.v1.ZDetection;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.utils.ZVpnSettings;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zips.AppTestSupport;
import com.prinevia.zips.ZipsActivity;
import com.prinevia.zips.ui.menu.AdvancedDetailsActivity;
import com.prinevia.zips.ui.menu.privacy.PrivacyPolicyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The diagnostics screen (long press on the menu's About) and what it opens: the logs, the local VPN's DNS entries
 * and the app's permissions.
 */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsScreensTest {

    @Test
    public void diagnosticsShowEngineFactsAndSetTheRunLevel() {
        ZipsActivity activity = AppTestSupport.startBehindLicenceCheck();
        // Both values are set before the diagnostics screen is built; the flags text is later
        // expected to contain "carrier".
        ZipsStatistics.setBooleanStat("privacy_summary_enabled", true);
        ShadowZcloud.policyCollectables = "carrier";

        ActivityController<AdvancedDetailsActivity> diagnostics = openDiagnostics(activity);
        AdvancedDetailsActivity screen = diagnostics.get();
        // The version field shows the shadow's SDK version constant, not a version read from a
        // build.
        assertEquals(ShadowZDetection.SDK_VERSION, text(screen, R.id.ziap_version_name));
        assertTrue(text(screen, R.id.txt_privacy_policy_flags), text(screen, R.id.txt_privacy_policy_flags).contains("carrier"));
        // Production is the run level checked when the screen opens.
        assertTrue(((android.widget.RadioButton) screen.findViewById(R.id.advanced_dynamic_detection_production)).isChecked());

        // Tapping the beta button changes the SDK's rule run level itself, which is read back
        // through ZDetection rather than from the radio group.
        screen.findViewById(R.id.advanced_dynamic_detection_beta).performClick();
        assertEquals(RuleRunLevel.BETA, ZDetection.getRuleRunLevel());

        // Destroyed without finishing (as on a rotation), the screen no longer refreshes its network status.
        diagnostics.pause().stop().destroy();
        // The stat is written only after destroy, so any text containing "after close" could only
        // come from a screen still listening.
        ZipsStatistics.setStat("STAT_NETWORK_STATUS", "Connected after close");
        idle();
        // advanced_value is looked up inside the network_status row, so the value read belongs to
        // that row.
        assertFalse(((TextView) screen.findViewById(R.id.network_status).findViewById(R.id.advanced_value)).getText()
                .toString().contains("after close"));
        // Back on the main screen, the diagnostics with the privacy summary enabled have put the privacy screen there.
        assertTrue(String.valueOf(currentScreen(activity)), currentScreen(activity) instanceof PrivacyPolicyFragment);
    }

    @Test
    public void logsScreenListsWhatTheRunLogged() {
        ZipsActivity activity = AppTestSupport.startBehindLicenceCheck();
        // A refused licence is logged by the SDK.
        ZDetectionInternal.loginWithLicenseJWT(activity, "not-a-licence", null);
        // The refusal reaches the log only later, so the test polls until the log is non-empty
        // before opening any screen.
        waitFor(() -> !ZDetection.getLogs(activity).isEmpty());

        AdvancedDetailsActivity diagnostics = openDiagnostics(activity).get();
        diagnostics.findViewById(R.id.debug_logs).performClick();
        // startNext fails unless the click asked for DebugLogActivity, then builds it from that
        // same intent.
        Activity logs = startNext(diagnostics, DebugLogActivity.class);

        List<String> bodies = texts(logs.findViewById(android.R.id.list), R.id.log_body);
        // A log row reads the level letter, " - " and the message, so a warning with the shadow's
        // refusal text is expected.
        assertTrue(bodies.toString(), bodies.contains("W - Login failed: " + ShadowZcloud.LOGIN_REFUSED));
    }

    @Test
    public void vpnDnsScreenListsTheStoredEntries() {
        ZipsActivity activity = AppTestSupport.startBehindLicenceCheck();
        AdvancedDetailsActivity diagnostics = openDiagnostics(activity).get();
        diagnostics.findViewById(R.id.vpn_dns_logs).performClick();
        ActivityController<DebugLogActivity> dns =
                Robolectric.buildActivity(DebugLogActivity.class, shadowOf(diagnostics).getNextStartedActivity()).setup();
        ListView list = dns.get().findViewById(R.id.custom_vpn_dns_list);
        // With nothing saved yet, the list has no key rows.
        assertEquals(List.of(), texts(list, R.id.txt_dns_key));

        // What the local VPN's DNS command stores, shown when the screen is back.
        new ZVpnSettings(activity).saveLocalVpnEntry(0, "HomeWifi", "10.1.1.1", "10.1.1.2", false, true, false, false);
        // The saved entry shows up only after this pause and resume.
        dns.pause().resume();
        assertEquals(List.of("HomeWifi"), texts(list, R.id.txt_dns_key));
        assertEquals(List.of("10.1.1.1"), texts(list, R.id.txt_dns_dns1));
        assertEquals(List.of("Wi-Fi"), texts(list, R.id.txt_dns_type));
    }

    @Test
    public void permissionsScreenShowsEachGrant() {
        ZipsActivity activity = AppTestSupport.startBehindLicenceCheck();
        // Only fine location is granted, so READ_PHONE_STATE stays denied and the screen has both
        // a yes and a no row.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ScreensTestDevice.sharedStorage();

        AdvancedDetailsActivity diagnostics = openDiagnostics(activity).get();
        diagnostics.findViewById(R.id.app_permissions).performClick();
        Activity permissions = startNext(diagnostics, AppPermissionsActivity.class);

        // Rows are searched from the activity's content view; each text1 reads the permission
        // name, ": " and the localised yes or no.
        List<String> rows = texts((ViewGroup) permissions.findViewById(android.R.id.content), android.R.id.text1);
        assertTrue(rows.toString(), rows.contains(Manifest.permission.ACCESS_FINE_LOCATION + ": " + activity.getString(R.string.yes)));
        assertTrue(rows.toString(), rows.contains(Manifest.permission.READ_PHONE_STATE + ": " + activity.getString(R.string.no)));
    }

    /** Long-presses About in the slide-out menu and starts the diagnostics screen it asks for. */
    private static ActivityController<AdvancedDetailsActivity> openDiagnostics(ZipsActivity activity) {
        // The action container opens the slide-out menu; idle lets it open before About is
        // long-pressed.
        activity.findViewById(R.id.action_container).performClick();
        idle();
        activity.findViewById(R.id.menuAboutZips).performLongClick();
        // getNextStartedActivity returns the recorded intent and removes it, or gives null when
        // nothing was started.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdvancedDetailsActivity.class.getName(), started.getComponent().getClassName());
        // setup runs the activity through create, start and resume, so its views are filled before
        // the test reads them.
        ActivityController<AdvancedDetailsActivity> controller = Robolectric.buildActivity(AdvancedDetailsActivity.class, started).setup();
        idle();
        return controller;
    }

    /** Starts the activity the caller asked for last. */
    private static <T extends Activity> T startNext(Activity caller, Class<T> type) {
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        T next = Robolectric.buildActivity(type, started).setup().get();
        idle();
        return next;
    }

    /**
     * findViewById gives null for a missing id, so a wrong id fails here with a
     * NullPointerException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The visible texts of the views with the given id in a list's rows, laid out at a phone's size. */
    private static List<String> texts(ViewGroup list, int id) {
        // Exact specs of 1080 by 4000 pixels make the ListView build rows for that height only;
        // rows lying below 4000 pixels are not collected.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> texts = new ArrayList<>();
        collect(list, id, texts);
        return texts;
    }

    private static void collect(View view, int id, List<String> texts) {
        // Only visible TextViews with the id count, so rows that hide a field add nothing.
        if (view.getId() == id && view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        // Children are walked depth-first in child order, so the texts come out in row order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, texts);
            }
        }
    }
}
