/*
 * Lets the app supply the foreground notification for the local VPN service, built from the
 * Context it receives.
 */
package com.prinevia.zdetection.api.v1.siteinsight;

import android.app.Notification;
import android.content.Context;

public interface VpnNotificationCallback {
    /**
     * Returns the notification the local VPN service shows while it runs in the foreground.
     */
    Notification createNotification(Context context);
}
