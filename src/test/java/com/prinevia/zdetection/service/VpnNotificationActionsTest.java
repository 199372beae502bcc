/*
 * Presses the buttons of notifications built by ZipsDetectionConfig by taking each action's saved
 * intent and handing it straight to a VpnNotificationService built for it. The test then checks
 * the VPN state and the per-network flags in WifiHelper. The first test goes through ignore,
 * always protect and trust in that order on one Wi-Fi network, so each step starts from what the
 * previous one left. The second starts the VPN directly and then replays a Wi-Fi loss and recovery
 * on every network callback the app registered. It expects the service to stay up and ZVpnApi to
 * receive WIFI_CHANGE commands.
 */
package com.prinevia.zdetection.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.assacnetworks.zips.R;
import com.prinevia.shadows.ShadowZVpnApi;
import com.prinevia.zdetection.WifiHelper;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.utils.ZVpnSettings;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zips.AppTestSupport;
import com.prinevia.zips.VpnNotificationService;
import com.prinevia.zips.ZipsApp;
import com.prinevia.zips.ZipsDetectionConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVpnService;

/**
 * The buttons of the unsecured Wi-Fi notifications (VpnNotificationService) do what they say, and a Wi-Fi
 * change keeps the running VPN.
 */
@RunWith(RobolectricTestRunner.class)
public class VpnNotificationActionsTest {

    /**
     * The prompt notification is built for this network, and its trusted and suppressed-alert
     * flags are stored and read under this bssid.
     */
    private static final String BSSID = "02:11:22:33:44:55";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void unsecuredWifiButtonsDoWhatTheySay() throws Exception {
        AppTestSupport.startBehindLicenceCheck();
        // This makes a connected Wi-Fi network the active one for the whole test.
        onWifi();
        ShadowVpnService.setPrepareResult(null);
        ZipsDetectionConfig config = (ZipsDetectionConfig) ZipsApp.getInstance().getConfiguration();
        // The prompt carries the always-protect and trust buttons for BSSID. It is never posted;
        // only its actions are pressed.
        Notification prompt = config.createVpnPromptNotification(app, BSSID);
        ZipsStatistics.setBooleanStat("STAT_VPN_TUNNEL_IN_TRM_RESPONSE", true);
        ZipsStatistics.setBooleanStat("USER_VPN_TUNNEL_STATE", false);
        // This notification is built from a threat that carries only legacyThreatId, with the two
        // stats just set already in place.
        Notification vpnOff = config.createThreatNotification(app,
                Threat.create(new JSONObject().put("legacyThreatId", ThreatType.UNSECURED_WIFI_NETWORK.getValue())));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // It is posted under the string resource id, so the ignore press can be seen removing it.
        notifications.notify(R.string.unsecured_wifi_network, vpnOff);

        // Ignore: the notification goes, nothing starts.
        press(vpnOff, R.string.ignore);
        assertNull(shadowOf(notifications).getNotification(R.string.unsecured_wifi_network));
        assertFalse(ZVpnService.isRunning());

        // Always protect: the VPN tunnels this network, which stays untrusted and is not asked about again.
        VpnSystem system = new VpnSystem();
        // The VpnSystem is made before this press so that its binder is in place when the service
        // binds.
        press(prompt, R.string.vpn_notification_always_action);
        system.serve();
        assertTrue(ZVpnService.isRunning());
        // isTunnelUnsecureTrafficEnabled is a static flag on ZVpnService and is read directly.
        assertTrue(ZVpnService.isTunnelUnsecureTrafficEnabled);
        assertTrue(WifiHelper.getNetworkSuppressedAlerts(app, BSSID));
        assertFalse(WifiHelper.getNetworkTrusted(app, BSSID));

        // Trust: the network is trusted and the VPN stops.
        press(prompt, R.string.vpn_notification_negative_action);
        // Serving after the trust press lets the service stop itself and be destroyed, so
        // isRunning turns false.
        system.serve();
        assertTrue(WifiHelper.getNetworkTrusted(app, BSSID));
        assertFalse(ZVpnService.isRunning());
    }

    @Test
    public void wifiChangeKeepsTheVpnRunning() {
        AppTestSupport.startBehindLicenceCheck();
        onWifi();
        ShadowVpnService.setPrepareResult(null);
        VpnSystem system = new VpnSystem();
        // The VPN is started directly, not from a notification. The lambda is given the service
        // and turns on tunnelling of unsecure traffic with an empty argument.
        ZVpnService.enableLocalVpnAndAskPermission(app, vpn -> vpn.enableTunnelUnsecureTraffic(""), null);
        system.serve();
        assertTrue(ZVpnService.isRunning());

        // The system reports Wi-Fi lost, then a network found, to the app's Wi-Fi watcher.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every registered callback gets the pair, lost before available, with the same active
        // network, as a Wi-Fi drop and return would report it.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onLost(connectivity.getActiveNetwork());
            callback.onAvailable(connectivity.getActiveNetwork());
        }
        system.serve();

        assertTrue(ZVpnService.isRunning());
        // The shadow counts the commands; this is a minimum of 2 because more than one callback
        // may react.
        assertTrue(ShadowZVpnApi.count(ZVpnSettings.VpnCommand.WIFI_CHANGE) >= 2);
        // The service was never stopped in between and then started again.
        assertFalse(shadowOf(system.service()).isStoppedBySelf());
    }

    private void onWifi() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected NetworkInfo of TYPE_WIFI, subtype 0 and available, set as the active
        // network.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Presses the notification's button with this title: its PendingIntent's intent goes to VpnNotificationService. */
    private void press(Notification notification, int titleRes) {
        // The button is matched by its visible title against the resource string; contentEquals
        // compares the CharSequence title by its content.
        String title = app.getString(titleRes);
        for (Notification.Action action : notification.actions) {
            if (title.contentEquals(action.title)) {
                Intent intent = shadowOf(action.actionIntent).getSavedIntent();
                // The intent service is built, created and given the intent on this thread, so its
                // work is done when this returns; it is not started through the system.
                Robolectric.buildIntentService(VpnNotificationService.class, intent).create().handleIntent();
                return;
            }
        }
        // A missing button fails the test and names its title.
        throw new AssertionError("no button " + title);
    }
}
