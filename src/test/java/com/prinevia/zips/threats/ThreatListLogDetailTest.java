/*
 * These Robolectric tests start the app behind its licence check and simulate threats with
 * ThreatRun's helpers. They then walk the threat screens by clicking views and by posting
 * SetUIEvents, as the app's own navigation does. The tests check the active list and its details,
 * the settings each kind of threat opens, the network-only list, the full log with its
 * per-category histories, and the radar while on Wi-Fi. Clock advances through ShadowSystemClock
 * separate older threats from newer ones.
 */
package com.prinevia.zips.threats;

import static com.prinevia.zips.threats.ThreatRun.classified;
import static com.prinevia.zips.threats.ThreatRun.rows;
import static com.prinevia.zips.threats.ThreatRun.screen;
import static com.prinevia.zips.threats.ThreatRun.simulate;
import static com.prinevia.zips.threats.ThreatRun.text;
import static com.prinevia.zips.threats.ThreatRun.title;
import static com.prinevia.zips.threats.ThreatRun.titles;
import static com.prinevia.zips.threats.ThreatRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;

import com.assacnetworks.zips.R;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.threats.ThreatUtil;
import com.prinevia.zips.AppTestSupport;
import com.prinevia.zips.ZipsActivity;
import com.prinevia.zips.events.EventPoster;
import com.prinevia.zips.events.model.NetworkEvent;
import com.prinevia.zips.events.model.SetUIEvent;
import com.prinevia.zips.events.model.ThreatEvent;
import com.prinevia.zips.ui.NetworkDetailFragment;
import com.prinevia.zips.ui.ThreatDetailFragment;
import com.prinevia.zips.ui.ThreatListFragment;
import com.prinevia.zips.ui.ThreatLogFragment;
import com.prinevia.zips.ui.menu.RadarFragment;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

/** The list, log and detail jobs: a rogue access point and a rooted device on the app's threat screens. */
@RunWith(RobolectricTestRunner.class)
public class ThreatListLogDetailTest {

    @Test
    public void activeListOpensEachThreatInTheDetailScreen() {
        ZipsActivity activity = AppTestSupport.startBehindLicenceCheck();
        // The stored Threat is kept so its human summary can be compared with the detail screen
        // later.
        Threat rogue = simulate(ThreatType.ROGUE_ACCESS_POINT);
        simulate(ThreatType.DEVICE_ROOTED);
        classified(2);
        String rogueTitle = title(activity, ThreatType.ROGUE_ACCESS_POINT);
        String rootedTitle = title(activity, ThreatType.DEVICE_ROOTED);

        // The dashboard's shield opens the active list, newest first.
        activity.findViewById(R.id.sheild_item).performClick();
        AppTestSupport.idle();
        ThreatListFragment list = screen(activity, ThreatListFragment.class);
        // The rooted device was simulated last, so it is listed first, ahead of the rogue access
        // point.
        assertEquals(Arrays.asList(rootedTitle, rogueTitle), titles(rows(list)));
        // The total counter shows the number of active threats as text.
        assertEquals("2", text(list.getView(), R.id.threat_list_total_threats));

        // The rooted device: its summary, no action; going back leaves it active (its rule asks no acknowledgement).
        rows(list).getChildAt(0).performClick();
        AppTestSupport.idle();
        View detail = screen(activity, ThreatDetailFragment.class).getView();
        assertEquals(rootedTitle, text(detail, R.id.threat_detail_title));
        // A rooted device offers neither a disconnect button nor a settings button.
        assertEquals(View.GONE, detail.findViewById(R.id.apps_detail_disconnect).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.apps_detail_settings).getVisibility());
        activity.onBackPressed();
        AppTestSupport.idle();
        // Leaving the detail by going back must not mark the threat as mitigated.
        assertFalse(ThreatUtil.getAllThreats(ThreatType.DEVICE_ROOTED).get(0).isMitigated());

        // The rogue access point offers to disconnect Wi-Fi, which turns Wi-Fi off and closes the screen.
        rows(screen(activity, ThreatListFragment.class)).getChildAt(1).performClick();
        AppTestSupport.idle();
        detail = screen(activity, ThreatDetailFragment.class).getView();
        assertEquals(rogueTitle, text(detail, R.id.threat_detail_title));
        // The recommendation line is the threat's own human summary, not a fixed string.
        assertEquals(rogue.getHumanThreatSummary().toString(), text(detail, R.id.threat_detail_recommendation));
        detail.findViewById(R.id.apps_detail_disconnect).performClick();
        AppTestSupport.idle();
        // Tapping disconnect turns Wi-Fi off through the WifiManager.
        assertFalse(((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
        // Called only to confirm that the list is the current screen again once the detail has
        // closed.
        screen(activity, ThreatListFragment.class);
    }

    @Test
    public void settingsThreatOpensTheSettingsOfItsKind() {
        ZipsActivity activity = AppTestSupport.startBehindLicenceCheck();
        Threat usb = simulate(ThreatType.USB_DEBUGGING_ON);
        Threat passcode = simulate(ThreatType.PASSCODE_NOT_ENABLED);
        // USB debugging opens the general settings screen.
        assertEquals(Settings.ACTION_SETTINGS, settingsOpenedFor(activity, usb));
        activity.onBackPressed();
        // A missing passcode opens the security settings instead; going back first returns from
        // the settings that were just opened.
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, settingsOpenedFor(activity, passcode));
    }

    @Test
    public void networkListShowsOnlyNetworkThreats() {
        ZipsActivity activity = AppTestSupport.startBehindLicenceCheck();
        simulate(ThreatType.ROGUE_ACCESS_POINT);
        simulate(ThreatType.DEVICE_ROOTED);
        classified(2);
        activity.findViewById(R.id.db_network_container).performClick();
        AppTestSupport.idle();
        // The shield on the network detail screen opens the list filtered to the network category,
        // so the rooted device is left out.
        screen(activity, NetworkDetailFragment.class).getView().findViewById(R.id.sheild_item).performClick();
        AppTestSupport.idle();
        assertEquals(Collections.singletonList(title(activity, ThreatType.ROGUE_ACCESS_POINT)),
                titles(rows(screen(activity, ThreatListFragment.class))));
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void logListsAllThreatsAndFiltersByKindAndAge() {
        ZipsActivity activity = AppTestSupport.startBehindLicenceCheck();
        simulate(ThreatType.ROGUE_ACCESS_POINT);
        // Eight days separate the rogue access point from the other two threats, so it falls
        // outside a 7-day window but inside a 30-day one.
        ShadowSystemClock.advanceBy(Duration.ofDays(8));
        simulate(ThreatType.DEVICE_ROOTED);
        simulate(ThreatType.SIDELOADED_APP);
        String rogue = title(activity, ThreatType.ROGUE_ACCESS_POINT);
        String rooted = title(activity, ThreatType.DEVICE_ROOTED);
        String app = title(activity, ThreatType.SIDELOADED_APP);

        ThreatRun.menu(activity, R.id.menuFullEventLog);
        ThreatLogFragment log = screen(activity, ThreatLogFragment.class);
        // The full log lists every threat, newest first.
        assertEquals(Arrays.asList(app, rooted, rogue), titles(rows(log)));
        // The log's total label uses the plain total-threats string, unlike the category histories
        // below.
        assertEquals(activity.getString(R.string.total_threats), text(log.getView(), R.id.threat_list_total_threats_label));

        // The activity monitor's histories: 1 device, 2 network, 3 apps, of the last days given.
        assertHistory(activity, 1, 30, R.string.host_based_threats, rooted);
        assertHistory(activity, 2, 30, R.string.network_based_threats, rogue);
        assertHistory(activity, 3, 30, R.string.app_based_threats, app);
        // Over the last 7 days the network history is empty, because its only threat is 8 days
        // old.
        assertHistory(activity, 2, 7, R.string.network_based_threats);
    }

    @Test
    public void radarShowsTheNetworkThreatsWhileOnWifi() {
        // Wi-Fi is marked connected before the activity starts, so the radar sees an active Wi-Fi
        // network.
        ConnectivityManager connectivity = (ConnectivityManager) AppTestSupport.startApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ZipsActivity activity = AppTestSupport.startBehindLicenceCheck();
        // A Wi-Fi change reaches the radar before any threat was classified: it stays empty.
        ThreatRun.menu(activity, R.id.menuNetworkScan);
        View radar = screen(activity, RadarFragment.class).getView();
        EventBus.getDefault().removeStickyEvent(ThreatEvent.class);
        // The network change is posted after the sticky ThreatEvent is removed, so the radar gets
        // it with no threats known yet.
        EventPoster.post(NetworkEvent.of());
        AppTestSupport.idle();
        simulate(ThreatType.ROGUE_ACCESS_POINT);
        simulate(ThreatType.DEVICE_ROOTED);
        classified(2);

        FrameLayout points = radar.findViewById(R.id.radar_points_holder);
        waitFor("radar point", () -> points.getChildCount() > 0);
        // One point (two icons) for the one network threat, and its detail.
        assertEquals(2, points.getChildCount());
        assertEquals(title(activity, ThreatType.ROGUE_ACCESS_POINT), text(radar, R.id.radar_detail_title_text));
    }

    private static String settingsOpenedFor(ZipsActivity activity, Threat threat) {
        // The detail screen is opened directly by an event carrying the threat, with an empty
        // title.
        EventPoster.post(SetUIEvent.THREAT_DETAIL.putExtra("threat", threat).putExtra("title", ""));
        AppTestSupport.idle();
        View settings = screen(activity, ThreatDetailFragment.class).getView().findViewById(R.id.apps_detail_settings);
        assertEquals(View.VISIBLE, settings.getVisibility());
        settings.performClick();
        // The settings button starts an activity, and its action tells which settings screen was
        // requested.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        return opened.getAction();
    }

    private static void assertHistory(ZipsActivity activity, int type, int days, int label, String... titles) {
        // Each history is opened after going back from the screen before it.
        activity.onBackPressed();
        AppTestSupport.idle();
        // "type" picks the category (1 device, 2 network, 3 apps) and "days" the window; the label
        // must then be that category's string.
        EventPoster.postSticky(SetUIEvent.ACTIVITY_MONITOR_DETAIL.putExtra("type", type).putExtra("days", days)
                .putExtra("title", "history"));
        AppTestSupport.idle();
        ThreatLogFragment log = screen(activity, ThreatLogFragment.class);
        assertEquals(activity.getString(label), text(log.getView(), R.id.threat_list_total_threats_label));
        // With no titles given, the history is expected to be empty.
        assertEquals(Arrays.asList(titles), titles(rows(log)));
    }
}
