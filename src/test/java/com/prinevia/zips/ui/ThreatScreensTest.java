/*
 * Drives the dashboard through simulated threats and opens the device, network and activity
 * monitor screens from it, asserting what each shows. Each test starts the app past the licence
 * check, injects threats or statistics, idles, clicks a dashboard view and checks the fragment
 * that AppTestSupport.currentScreen reports. Values the screens fill in later are polled with
 * waitFor, which sleeps and idles between checks. The remaining fields are asserted only after
 * that poll succeeds.
 */
package com.prinevia.zips.ui;

import static com.prinevia.zips.AppTestSupport.currentScreen;
import static com.prinevia.zips.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.assacnetworks.zips.R;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.ZDetection;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zips.AppTestSupport;
import com.prinevia.zips.ZipsActivity;
import com.prinevia.zips.ui.activitymonitor.ActivityMonitorFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystem;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/**
 * The device, network and activity monitor screens, each opened from the dashboard after a threat simulated through
 * the SDK's test API.
 */
@RunWith(RobolectricTestRunner.class)
public class ThreatScreensTest {

    @Test
    public void deviceScreenShowsSimulatedRootedDevice() {
        ZipsActivity activity = AppTestSupport.startBehindLicenceCheck();
        ZDetection.createZDetectionTester().testThreatWithThreatType(ThreatType.DEVICE_ROOTED);
        idle();

        activity.findViewById(R.id.db_device_container).performClick();
        idle();
        Fragment screen = currentScreen(activity);
        // The message is the actual screen, so a failed assertion names the fragment that opened
        // instead.
        assertTrue(String.valueOf(screen), screen instanceof DeviceSafetyFragment);

        TextView rooted = screen.getView().findViewById(R.id.rooted_detail_container).findViewById(R.id.device_detail_text);
        TextView stagefright = screen.getView().findViewById(R.id.stagefright_detail_container).findViewById(R.id.device_detail_text);
        String yes = activity.getString(R.string.yes);
        // Only the rooted row is polled; the stagefright and version rows are read only after it
        // shows yes.
        waitFor(() -> yes.equals(rooted.getText().toString()));
        assertEquals(activity.getString(R.string.no), stagefright.getText().toString());
        // The version row must show the platform release of the SDK Robolectric runs, read from
        // Build.VERSION.RELEASE.
        assertEquals(Build.VERSION.RELEASE,
                ((TextView) screen.getView().findViewById(R.id.device_detail_android_version)).getText().toString());
    }

    @Test
    public void dashboardFollowsThePolicysDangerZoneSwitch() {
        ZipsActivity activity = AppTestSupport.startBehindLicenceCheck();
        View dangerZoneItem = activity.findViewById(R.id.apprisk_pinned_item);
        // The danger-zone item starts hidden, before the policy statistic is set.
        assertEquals(View.GONE, dangerZoneItem.getVisibility());

        // The statistic alone, once the looper has idled, makes the pinned item visible.
        ZipsStatistics.setBooleanStat("STAT_DANGERZONE_ENABLED", true);
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.apprisk_pinned_item).getVisibility());
    }

    @Test
    public void networkScreenShowsTopThreat() {
        ZipsActivity activity = AppTestSupport.startBehindLicenceCheck();
        ZDetection.createZDetectionTester().testThreatWithThreatType(ThreatType.ARP_MITM);
        idle();

        activity.findViewById(R.id.db_network_container).performClick();
        idle();
        Fragment screen = currentScreen(activity);
        assertTrue(String.valueOf(screen), screen instanceof NetworkDetailFragment);

        View recommendation = screen.getView().findViewById(R.id.network_recommendation_container);
        TextView text = screen.getView().findViewById(R.id.network_detail_recommendations_text);
        // The threat reaches the screen with the classification the app makes of it off the main thread.
        waitFor(() -> text.getText().toString().equals(activity.getString(R.string.threat_desc_arp_mitm)));
        // The recommendation container is checked only once its text has matched, so its
        // visibility is asserted after the threat reached the screen.
        assertEquals(View.VISIBLE, recommendation.getVisibility());
    }

    @Test
    public void activityMonitorCountsThreatsAndChecks() {
        ZipsActivity activity = AppTestSupport.startBehindLicenceCheck();
        ZDetection.createZDetectionTester().testThreatWithThreatType(ThreatType.ARP_MITM);
        ZDetection.createZDetectionTester().testThreatWithThreatType(ThreatType.SSL_STRIP);
        // Two network threats and one device threat, so the page should count 2 network, 1 device
        // and 0 app threats.
        ZDetection.createZDetectionTester().testThreatWithThreatType(ThreatType.USB_DEBUGGING_ON);
        // The engine counts its checks per day of the app's clock.
        long today = TimeUnit.MILLISECONDS.toDays(ShadowSystem.currentTimeMillis());
        // Example: if the clock reads 864,000,000 ms, today is day 10, the device key ends in _10
        // and the network key ends in _0.
        ZipsStatistics.incStat("STAT_DEVICE_SCAN_COUNT_" + today, 4);
        ZipsStatistics.incStat("STAT_NETWORK_SCAN_COUNT_" + (today - 10), 5);
        idle();

        activity.findViewById(R.id.device_monitor_pinned_item).performClick();
        idle();
        Fragment screen = currentScreen(activity);
        assertTrue(String.valueOf(screen), screen instanceof ActivityMonitorFragment);

        // The first child fragment of the monitor is taken as the 7-day page that the checks below
        // read.
        View page = screen.getChildFragmentManager().getFragments().get(0).getView();
        TextView networkThreats = page.findViewById(R.id.network_threat_count);
        // The network count is polled; the other counts are read only after it reaches 2.
        waitFor(() -> "2".equals(networkThreats.getText().toString()));
        assertEquals("1", ((TextView) page.findViewById(R.id.device_threat_count)).getText().toString());
        assertEquals("0", ((TextView) page.findViewById(R.id.app_threat_count)).getText().toString());
        // The 7-day page counts today's device checks, not the network checks of ten days ago.
        assertEquals("4", ((TextView) page.findViewById(R.id.device_check_count)).getText().toString());
        assertEquals("0", ((TextView) page.findViewById(R.id.network_check_count)).getText().toString());

        // The box opens the history of its threats.
        page.findViewById(R.id.network_box).performClick();
        idle();
        assertTrue(String.valueOf(currentScreen(activity)), currentScreen(activity) instanceof ThreatLogFragment);
    }

    /** Lets the main looper and the screens' worker threads run until the condition holds. */
    static void waitFor(Supplier<Boolean> condition) {
        // There are at most 50 rounds. The condition is tested before each 100 ms sleep, so a
        // condition already true costs no sleep and the whole wait is about 5 s.
        for (int i = 0; i < 50 && !condition.get(); i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt ends the wait by failing the test with the interrupt as cause.
                throw new RuntimeException(e);
            }
            idle();
        }
        // The condition is tested once more after the last idle, so a change made in the final
        // round still passes.
        assertTrue("condition not reached", condition.get());
    }
}
