/*
 * Receives the platform's activity lifecycle callbacks for a ZDetectionService. Every callback is
 * a native method. The static block calls Loader.l when the class is initialised, before any
 * callback can run.
 */
package com.prinevia;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import z9.Loader;

public class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

    static {
        Loader.l(-1377135569);
    }

    // Detection service
    public final ZDetectionService service;

    /**
     * Keeps the service passed in so the native callbacks can reach it. The argument is not
     * checked for null.
     */
    public ActivityLifecycleListener(ZDetectionService service) {
        this.service = service;
    }

    @Override
    public native void onActivityCreated(Activity activity, Bundle bundle);

    @Override
    public native void onActivityDestroyed(Activity activity);

    @Override
    public native void onActivityPaused(Activity activity);

    @Override
    public native void onActivityResumed(Activity activity);

    @Override
    public native void onActivitySaveInstanceState(Activity activity, Bundle bundle);

    @Override
    public native void onActivityStarted(Activity activity);

    @Override
    public native void onActivityStopped(Activity activity);
}
