/*
 * Supplies detection configuration: the supported certificates string, a device id, the auto-login
 * choice, threat, permission and running notifications, and a justification intent. Every override
 * is native, and the static initializer calls Loader.l with a fixed argument when the class loads.
 */
package com.prinevia;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.prinevia.zdetection.api.v1.Threat;
import com.prinevia.zdetection.internal.DetectionConfiguration;

import java.util.List;

import z9.Loader;

public class NotificationConfiguration extends DetectionConfiguration {
    static {
        Loader.l(313595086);
    }

    @Override
    public native String getSupportedCertificates();
    @Override
    public native String getDeviceId(final Context context);
    @Override
    public native boolean shouldAttemptAutoLogin();
    @Override
    public native Notification createThreatNotification(final Context context, final Threat threat);
    @Override
    public native Notification createPermissionNotification(final Context context, final Intent fixIntent, final List<String> permissionNames);
    @Override
    public native Intent getJustificationIntent(final Context context);
    @Override
    public native Notification createRunningNotification(final Context context);
}
