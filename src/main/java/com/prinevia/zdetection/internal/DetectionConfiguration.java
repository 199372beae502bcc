/*
 * Hooks the host app implements so detection can build its notifications and screens and learn the
 * device id. ZDetectionInternal holds the one instance given to setConfiguration and checks it for
 * null before each use.
 */
package com.prinevia.zdetection.internal;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.prinevia.zdetection.api.v1.Threat;

import java.util.List;

/**
 * What the host app supplies to detection: its notifications, ids and certificates.
 */
public abstract class DetectionConfiguration {

    public DetectionConfiguration() {
    }

    /**
     * The notification posted when permissions are missing while the app is in the background.
     *
     * @param fixIntent   the intent that opens the permission request
     * @param permissions the missing permissions
     */
    public abstract Notification createPermissionNotification(Context context, Intent fixIntent, List<String> permissions);

    /**
     * Consulted by ZDetectionInternal.getDeviceId only when no device id has been stored.
     */
    public abstract String getDeviceId(Context context);

    public abstract boolean shouldAttemptAutoLogin();

    /**
     * Called for blocked phishing sites; returning null means no notification is posted.
     */
    public abstract Notification createThreatNotification(Context context, Threat threat);

    /**
     * The notification shown while the local VPN runs in the foreground.
     */
    public abstract Notification createRunningNotification(Context context);

    /**
     * The screen that explains a permission before it is requested.
     */
    public abstract Intent getJustificationIntent(Context context);

    /**
     * The certificates accepted for the app's own servers (PEM), or null.
     */
    public abstract String getSupportedCertificates();
}
