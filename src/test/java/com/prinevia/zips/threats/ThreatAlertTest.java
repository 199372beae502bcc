/*
 * Follows detected threats from simulated detection to what the user sees: one popup activity
 * started per threat, a notification tagged with the threat UUID, and dashboard tiles fed by the
 * sticky classification event. Threats are raised with ThreatRun.simulate, and
 * ThreatRun.classified waits for a classification with the given number of active threats. With no
 * screen of the app showing, only the notification appears; marking the threat mitigated sends a
 * cloud event and removes it. The last test checks that a refresh posts a new sticky ThreatEvent
 * only when the set of active threats has changed.
 */
package com.prinevia.zips.threats;

import static com.prinevia.zips.threats.ThreatRun.classified;
import static com.prinevia.zips.threats.ThreatRun.simulate;
import static com.prinevia.zips.threats.ThreatRun.text;
import static com.prinevia.zips.threats.ThreatRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;
import android.view.View;

import com.assacnetworks.zips.R;
import com.prinevia.shadows.ShadowZcloud;
import com.prinevia.zcloud.common.Zcloud;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.threats.ThreatUtil;
import com.prinevia.zips.AppTestSupport;
import com.prinevia.zips.ThreatClassification;
import com.prinevia.zips.ZipsActivity;
import com.prinevia.zips.events.EventPoster;
import com.prinevia.zips.events.model.RefreshThreatEvent;
import com.prinevia.zips.events.model.ThreatEvent;
import com.prinevia.zips.ui.ThreatPopupActivity;
import com.prinevia.zips.zcloud.ZipsZcloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The alert job: a detected threat reaches ThreatEventManager, the popup or notification and the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class ThreatAlertTest {

    /**
     * Both fields are created per test instance from the Robolectric application, so each test
     * counts only its own notifications.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void threatsPopUpAndShowOnTheDashboard() {
        // With the activity in front, every simulated threat starts ThreatPopupActivity; each
        // intent is taken right after its own threat, so the two intents stay matched to their
        // threats.
        ZipsActivity activity = AppTestSupport.startBehindLicenceCheck();
        Threat rogue = simulate(ThreatType.ROGUE_ACCESS_POINT);
        Intent rogueAlert = shadowOf(app).getNextStartedActivity();
        Threat rooted = simulate(ThreatType.DEVICE_ROOTED);
        Intent rootedAlert = shadowOf(app).getNextStartedActivity();
        assertEquals(ThreatPopupActivity.class.getName(), rogueAlert.getComponent().getClassName());
        assertEquals(rogue.getThreatUUID(), rogueAlert.getStringExtra("bg_threat_uuid"));
        assertEquals(rooted.getThreatUUID(), rootedAlert.getStringExtra("bg_threat_uuid"));
        // One notification per threat, two in all.
        assertEquals(2, notifications.getActiveNotifications().length);

        // The popup shows the threat and takes its notification away; OK closes it, the threat (no rule action) stays.
        ThreatPopupActivity popup = Robolectric.buildActivity(ThreatPopupActivity.class, rootedAlert).setup().get();
        // The popup's texts are read from its decor view; the title is the threat's human name
        // upper-cased and trimmed.
        View window = popup.getWindow().getDecorView();
        assertEquals(rooted.getHumanThreatName().toUpperCase().trim(), text(window, R.id.db_status_title));
        assertEquals(ThreatRun.title(activity, ThreatType.DEVICE_ROOTED), text(window, R.id.radar_detail_title_text));
        // Opening the rooted popup removed its notification, so the only one left, at index 0, is
        // the rogue access point's.
        assertEquals(rogue.getThreatUUID(), notifications.getActiveNotifications()[0].getTag());
        popup.findViewById(R.id.threat_popup_ignore).performClick();
        assertTrue(popup.isFinishing());
        // The stored threat is read again: with no rule action, OK closes the popup and leaves the
        // threat active.
        assertFalse(ThreatUtil.getThreat(app, rooted.getThreatUUID()).isMitigated());

        // The dashboard reads the sticky classification: shield and the device and network tiles at risk.
        classified(2);
        View dashboard = AppTestSupport.currentScreen(activity).getView();
        assertEquals(app.getString(R.string.risk_detected), text(dashboard, R.id.db_status_title));
        // The active-issues string is compared with its HTML tags stripped, because the view shows
        // rendered text.
        assertEquals(app.getString(R.string.active_issues, 2).replaceAll("<[^>]*>", ""), text(dashboard, R.id.db_status_detail));
        // Tiles are told apart by the resource id their background was created from: elevated for
        // device and network, which hold one threat each, plain for apps, which holds none.
        assertEquals(R.drawable.dashboard_item_elevated_background, background(dashboard, R.id.db_device_container));
        assertEquals(R.drawable.dashboard_item_elevated_background, background(dashboard, R.id.db_network_container));
        assertEquals(R.drawable.dashboard_item_background, background(dashboard, R.id.db_apps_container));
    }

    @Test
    public void inTheBackgroundOnlyTheNotificationShowsUntilMitigated() throws Exception {
        // ZipsApp runs, no screen of the app is showing.
        AppTestSupport.deviceDefaults();
        // With no screen showing, no activity is started, so getNextStartedActivity returns null.
        Threat rooted = simulate(ThreatType.DEVICE_ROOTED);
        assertNull(shadowOf(app).getNextStartedActivity());
        StatusBarNotification[] shown = notifications.getActiveNotifications();
        assertEquals(1, shown.length);
        assertEquals(rooted.getThreatUUID(), shown[0].getTag());
        // The notification title is the threat's human name as is, not upper-cased as in the
        // popup.
        assertEquals(rooted.getHumanThreatName(), shown[0].getNotification().extras.getString(Notification.EXTRA_TITLE));

        // The threat is mitigated: the cloud is told, and ThreatEventManager removes the notification.
        rooted.setMitigated(app);
        // Mitigation is handled asynchronously, so the test polls until no notification is left.
        waitFor("notification removed", () -> notifications.getActiveNotifications().length == 0);
        // The last recorded cloud event is parsed as a zEvent; it must be the threat-mitigated
        // event and carry this threat's UUID.
        Zcloud.zEvent sent = Zcloud.zEvent.parseFrom(ShadowZcloud.events.get(ShadowZcloud.events.size() - 1));
        assertEquals(ZipsZcloud.zips_event_names.EVENT_THREAT_MITIGATED, sent.getHeader().getZipsEvent());
        assertEquals(rooted.getThreatUUID(), sent.getZipsEvent().getThreatMitigated().getThreatUuid());
        assertTrue(ThreatUtil.getThreat(app, rooted.getThreatUUID()).isMitigated());
    }

    @Test
    public void classificationCountsActiveThreatsAndIsPostedOnlyOnChange() throws Exception {
        AppTestSupport.deviceDefaults();
        // One network threat and one host threat; the assertions below show neither counts as
        // critical.
        simulate(ThreatType.ARP_MITM);
        simulate(ThreatType.DEVICE_ROOTED);
        // The refresh recomputes and posts the classification, and classified(2) waits for it.
        EventPoster.post(RefreshThreatEvent.getInstance());
        ThreatClassification threats = classified(2);
        assertEquals(1, threats.getNetworkClassification().getActiveThreats().size());
        assertEquals(1, threats.getHostClassification().getActiveThreats().size());
        assertEquals(0, threats.getAppClassification().getActiveThreats().size());
        assertEquals(0, threats.countActiveThreats(ThreatSeverity.CRITICAL));
        assertFalse(threats.hasCriticalThreats());

        // A refresh that finds the same threats keeps the posted classification; a new threat replaces it.
        ThreatEvent posted = EventPoster.getSticky(ThreatEvent.class);
        // A second refresh with nothing changed; the fixed sleep and idle give it time to finish,
        // and the identity check then shows no new sticky event was posted.
        EventPoster.post(RefreshThreatEvent.getInstance());
        Thread.sleep(500);
        AppTestSupport.idle();
        assertSame(posted, EventPoster.getSticky(ThreatEvent.class));
        // A sideloaded app adds an app threat, so the next refresh must post a new classification
        // with three active threats.
        simulate(ThreatType.SIDELOADED_APP);
        EventPoster.post(RefreshThreatEvent.getInstance());
        assertEquals(1, classified(3).getAppClassification().getActiveThreats().size());
    }

    /**
     * Returns the resource id that Robolectric recorded for the drawable behind the view's
     * background; it throws if no view with that id is under root.
     */
    private static int background(View root, int id) {
        return shadowOf(root.findViewById(id).getBackground()).getCreatedFromResId();
    }
}
