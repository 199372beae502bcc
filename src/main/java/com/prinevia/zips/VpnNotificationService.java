package com.prinevia.zips;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.assacnetworks.zips.R;
import com.prinevia.zdetection.WifiHelper;
import com.prinevia.zdetection.service.ZVpnService;
import com.prinevia.zdetection.utils.VpnUtil;
import com.prinevia.zdetection.utils.ZipsStatistics;

/**
 * Intent service that handles the actions chosen on the unsecured network notification.
 */
public class VpnNotificationService extends IntentService {

    public VpnNotificationService() {
        super("VpnNotificationService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        // Every action of the notification cancels it; the three protect or enable actions also
        // start or reuse the VPN tunnel.
        if (intent.hasExtra("PROTECT_ONCE") ||
                intent.hasExtra("PROTECT_ALWAYS") ||
                intent.hasExtra("ENABLE") || intent.hasExtra("TRUST") || intent.hasExtra("IGNORE")) {

            // cancel notification
            ZipsApp.getInstance().cancelNotification(R.string.unsecured_wifi_network);

            Context applicationContext = ZipsApp.getInstance().getApplicationContext();

            if (!intent.hasExtra("TRUST") && !intent.hasExtra("IGNORE") && WifiHelper.isWifiConnected(applicationContext)) {
                if (!ZVpnService.isRunning())
                {
                    // The justification is passed only until STAT_VPN_JUSTIFICATION_SHOWN is
                    // recorded, after which null is passed.
                    ZVpnService.enableLocalVpnAndAskPermission(context, (service)->{
                        service.enableTunnelUnsecureTraffic("");
                    }, ZipsStatistics.getBooleanStat("STAT_VPN_JUSTIFICATION_SHOWN", false)?null: ZipsApp.getInstance().getVpnJustification());
                }
                else
                {
                    // When the VPN already runs, the tunnel is enabled on the existing service
                    // instead of asking again.
                    ZVpnService.runOnVpnService(context, (service)->{ service.enableTunnelUnsecureTraffic(""); });
                }
            }

            String bssid;
            // The ID extra names the network from the notification; without it the currently
            // connected network is used, which can differ if Wi-Fi changed meanwhile.
            if (intent.hasExtra("ID")) {
                bssid = intent.getStringExtra("ID");
            } else {
                bssid = WifiHelper.getCurrentBSSID(context);
            }

            // handle user decision
            if (intent.hasExtra("PROTECT_ALWAYS")) {
                // don't trust and suppress future alerts
                WifiHelper.setNetworkTrusted(context, bssid, false);
                // PROTECT_ALWAYS is checked first, so it wins when several extras are present.
                WifiHelper.setNetworkSuppressAlerts(context, bssid, true);
            } else if (intent.hasExtra("PROTECT_ONCE")) {
                // don't trust, keep future alerts enabled
                WifiHelper.setNetworkTrusted(context, bssid, false);
                WifiHelper.setNetworkSuppressAlerts(context, bssid, false);
            } else if (intent.hasExtra("ENABLE")) {
                // remember that the user enabled the VPN tunnel
                ZipsStatistics.setBooleanStat("USER_VPN_TUNNEL_STATE", true);
            } else if (!intent.hasExtra("IGNORE") && intent.hasExtra("TRUST")) {
                // trust the network and stop the VPN
                WifiHelper.setNetworkTrusted(context, bssid, true);
                // TRUST is honoured only without IGNORE, and the branch is reached only if none of
                // the three protect or enable extras is present.
                ZVpnService.stopVpnIfRunning(context);
            }
        } else if (intent.hasExtra("ENABLE_PHISHING")) {
            // Update phishing tunnel policy
            VpnUtil.applyPolicy(context);
        }
    }

}
