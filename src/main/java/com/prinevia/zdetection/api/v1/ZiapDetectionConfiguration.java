/*
 * A configuration subclass whose overrides of DetectionConfiguration's notification, device-id,
 * auto-login, intent and certificate methods are all native. An instance can be passed to
 * ZDetection.setConfiguration. Construction is split across two constructors: one native call
 * builds an Object[] before super() runs, and a second native call applies it to this object after
 * super() returns.
 */
package com.prinevia.zdetection.api.v1;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.prinevia.zdetection.internal.DetectionConfiguration;

import java.util.List;

import z9.Loader;

/**
 * Extends {@link DetectionConfiguration}.
 */
public class ZiapDetectionConfiguration extends DetectionConfiguration{

    /**
     * A separate DetectionConfiguration reference, held alongside the inherited state. It is
     * public and never assigned in Java.
     */
    public DetectionConfiguration configuration;

    static {
        Loader.l(-1455099248);
    }

    private static native Object[] $z9$B9f973a13();

    private static native void $z9$E9f973a13(Object target, Object state);

    public ZiapDetectionConfiguration() {
        // the native state is prepared before the superclass constructor runs
        this($z9$B9f973a13());
    }

    private ZiapDetectionConfiguration(Object[] state) {
        super();
        // Any overridden method that the superclass constructor calls runs before this line, and
        // so before the second native step.
        $z9$E9f973a13(this, state);
    }

    /**
     * Every call made through a DetectionConfiguration reference to one of these methods
     * dispatches to the native override.
     */
    @Override
    public native Notification createPermissionNotification(Context context, Intent pendingIntent, List<String> permissions);

    /**
     * @see DetectionConfiguration#getDeviceId(Context)
     */
    @Override
    public native String getDeviceId(Context context);


    /**
     * @see DetectionConfiguration#shouldAttemptAutoLogin()
     */
    @Override
    native public boolean shouldAttemptAutoLogin();

    /**
     * @see DetectionConfiguration#createThreatNotification(Context, Threat)
     */
    @Override
    public native Notification createThreatNotification(Context context, Threat threat);

    /**
     * @see DetectionConfiguration#createRunningNotification(Context)
     */
    @Override
    public native Notification createRunningNotification(Context context);

    /**
     * @see DetectionConfiguration#getJustificationIntent(Context)
     */
    @Override
    public native Intent getJustificationIntent(Context context);

    @Override
    public native String getSupportedCertificates();

}
