/*
 * Runs the allow step only for the allowlist action with a non-empty URL. Then, for any action, it
 * cancels the notification tagged with the UUID extra under ZipsApp.THREAT_NOTIFICATION_ID.
 */
package com.prinevia.zips;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.prinevia.zdetection.service.ZVpnService;

/**
 * Handles the buttons of a phishing alert (its notification and ThreatPopupActivity):
 * "com.prinevia.phishing_alert.allowlist" (extras URL, UUID, ALWAYS) allows the URL in the local VPN,
 * for good (the allowed-links list) unless ALWAYS is false; "com.prinevia.phishing_alert.ok" (extra UUID)
 * acknowledges the alert. Both remove the alert's notification.
 */
public class PhishingAlertReceiver extends BroadcastReceiver {

    public static final String ACTION_ALLOWLIST = "com.prinevia.phishing_alert.allowlist";
    public static final String ACTION_OK = "com.prinevia.phishing_alert.ok";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_ALLOWLIST.equals(intent.getAction())) {
            String url = intent.getStringExtra("URL");
            // A missing or empty URL skips the allow step, yet the notification below is still
            // removed.
            if (!TextUtils.isEmpty(url)) {
                // The notification's "allow site" has no ALWAYS extra: it allows the site for good.
                boolean always = intent.getBooleanExtra("ALWAYS", true);
                ZVpnService.allowUrl(context, url, always);
                // allowUrl runs either way; only a permanent allow also reaches whitelistUrl.
                if (always) {
                    ZVpnService.whitelistUrl(context, url);
                }
            }
        }
        String uuid = intent.getStringExtra("UUID");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Tag and id must match what showThreatPopup posted; with no UUID extra nothing is
        // cancelled.
        if (uuid != null && manager != null) {
            manager.cancel(uuid, ZipsApp.THREAT_NOTIFICATION_ID);
        }
    }
}
