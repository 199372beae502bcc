/*
 * Receives CloudClient.Listener events for a ZDetectionService. The events take these arguments:
 * only a Context, an Exception, a CloudClient.State (four methods), a State with a reason, and a
 * State with key, value and details strings. Every event method is native, and the static Loader.l
 * call runs when the class is initialised.
 */
package com.prinevia;

import android.content.Context;

import z9.Loader;

public class DetectionCallbacks implements CloudClient.Listener {

    static {
        Loader.l(924077449);
    }

    /**
     * Keeps the service so the native handlers can reach it.
     */
    public DetectionCallbacks(ZDetectionService service) {
        this.service = service;
    }

    @Override
    public native void a(Context context);

    @Override
    public native void a(Context context, CloudClient.State zZcState);

    @Override
    public native void a(Context context, Exception exception);

    @Override
    public native void b(Context context, CloudClient.State zZcState);

    @Override
    public native void c(Context context, CloudClient.State zZcState);

    @Override
    public native void d(Context context, CloudClient.State zZcState);

    @Override
    public native void a(Context context, CloudClient.State zZcState, String reason);

    // Detection service
    public final ZDetectionService service;

    @Override
    public native void a(Context context, CloudClient.State zZcState, String key, String value, String details);
}
