/*
 * Drives Site Insight's continuous protection switch through the real activity. With the phishing
 * feature, user control and the tunnel flag set, one click should start ZVpnService in the
 * foreground and record the user's choice, and a second click should stop it. VpnSystem plays the
 * system's part for the service, so every click is followed by serve() before anything is checked.
 */
package com.prinevia.zdetection.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CompoundButton;
import android.widget.TextView;

import com.assacnetworks.zips.R;
import com.prinevia.shadows.ShadowZVpnApi;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zips.AppTestSupport;
import com.prinevia.zips.ZipsActivity;
import com.prinevia.zips.events.EventPoster;
import com.prinevia.zips.events.model.SetUIEvent;
import com.prinevia.zips.ui.SiteInsightFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVpnService;

/** Site Insight's protection switch starts the local VPN, shows it with the gateway counter, and stops it. */
@RunWith(RobolectricTestRunner.class)
public class SiteInsightProtectionTest {

    @Test
    public void protectionSwitchStartsAndStopsTheVpn() {
        ZipsActivity activity = AppTestSupport.startBehindLicenceCheck();
        ZipsStatistics.setBooleanStat("STAT_PHISHING_FEATURE_ENABLED", true);
        ZipsStatistics.setBooleanStat("STAT_PHISHING_LOCAL_VPN_USER_CONTROL", true);
        ZipsStatistics.setBooleanStat("STAT_VPN_TUNNEL_IN_TRM_RESPONSE", true);
        // The shadowed ZVpnApi reports 3 gateway connections, which the screen must show as the
        // text "3" in its connection counter.
        ShadowZVpnApi.gatewayConnections = 3;
        // It is created before any click so that its binder is registered when the switch binds
        // the service.
        VpnSystem system = new VpnSystem();
        ShadowVpnService.setPrepareResult(null); // the user has given the app VPN consent before
        // Posting the sticky UI event switches the activity to Site Insight once the main looper
        // idles.
        EventPoster.postSticky(SetUIEvent.SITE_INSIGHT);
        AppTestSupport.idle();
        assertTrue(AppTestSupport.currentScreen(activity) instanceof SiteInsightFragment);
        CompoundButton protection = activity.findViewById(R.id.site_insight_continuous_protection_switch);
        assertFalse(protection.isChecked());

        protection.performClick();
        // This delivers the bind and the start command that the click produced; without it the
        // service would never be created.
        system.serve();

        assertTrue(ZVpnService.isRunning());
        assertTrue(protection.isChecked());
        assertTrue(ZipsStatistics.getBooleanStat("STAT_VPN_USER_ENABLED", false));
        assertNotNull(shadowOf(system.service()).getLastForegroundNotification());
        assertEquals("3", ((TextView) activity.findViewById(R.id.txt_connection_counter)).getText().toString());

        protection.performClick();
        system.serve();

        assertFalse(ZVpnService.isRunning());
        assertFalse(protection.isChecked());
        // The service stopped itself, and serve() then destroyed it.
        assertTrue(shadowOf(system.service()).isStoppedBySelf());
    }
}
