/*
 * Follows the recovery path after the system revokes the local VPN. With phishing protection and
 * the user's VPN choice both on, VpnUtil.applyPolicy starts the service, and onRevoke stops it and
 * posts the VPN-off notification. Building StartVpnActivity from that notification's intent starts
 * the VPN again, finishes the activity and clears the notification. Two VpnSystem objects are used
 * because each one serves a single service life.
 */
package com.prinevia.zdetection.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.assacnetworks.zips.R;
import com.prinevia.zdetection.utils.VpnUtil;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zips.AppTestSupport;
import com.prinevia.zips.ZipsActivity;
import com.prinevia.zips.ui.StartVpnActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVpnService;

/** When the VPN is taken away while phishing protection should run, the VPN-off notification starts it again. */
@RunWith(RobolectricTestRunner.class)
public class StartVpnActivityTest {

    @Test
    public void vpnOffNotificationStartsTheVpnAgain() {
        ZipsActivity activity = AppTestSupport.startBehindLicenceCheck();
        ZipsStatistics.setBooleanStat("STAT_PHISHING_FEATURE_ENABLED", true);
        ZipsStatistics.setBooleanStat("STAT_PHISHING_LOCAL_VPN_USER_CONTROL", true);
        ZipsStatistics.setBooleanStat("STAT_VPN_USER_ENABLED", true);
        // A null prepare result means no consent dialog is needed, so the start goes through
        // without an activity result.
        ShadowVpnService.setPrepareResult(null);
        VpnSystem first = new VpnSystem();
        // applyPolicy runs with the three stats set above, and first.serve() then creates and
        // starts the service it asked for.
        VpnUtil.applyPolicy(activity);
        first.serve();
        assertTrue(ZVpnService.isRunning());

        // Another app's VPN takes over: the system revokes ours.
        first.service().onRevoke();
        // serve() sees that the service stopped itself and destroys it, which makes isRunning
        // false.
        first.serve();
        assertFalse(ZVpnService.isRunning());
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by its id, which is the string resource's id.
        Notification vpnOff = shadowOf(notifications).getNotification(R.string.vpn_phshing_disabled_vpn_notification);
        assertNotNull(vpnOff);

        // The user taps it.
        Intent tap = shadowOf(vpnOff.contentIntent).getSavedIntent();
        // The saved intent is only inspected here, never sent; the test builds the activity from
        // it directly.
        assertTrue(tap.getComponent().getClassName().equals(StartVpnActivity.class.getName()));
        // A new VpnSystem is needed for the second service life, and registering its binder takes
        // over from the first one's.
        VpnSystem second = new VpnSystem();
        StartVpnActivity start = Robolectric.buildActivity(StartVpnActivity.class, tap).setup().get();
        second.serve();

        assertTrue(ZVpnService.isRunning());
        assertTrue(ZVpnService.isVpnFeatureEnabled());
        // StartVpnActivity finishes itself after asking for the VPN.
        assertTrue(start.isFinishing());
        assertNull(shadowOf(notifications).getNotification(R.string.vpn_phshing_disabled_vpn_notification));
    }
}
