/*
 * Holds the components the other classes attach to: lifecycle callbacks, a broadcast receiver, a
 * content observer, the engine service, the executor receiver, the threat detector, the cloud
 * client and its listener. It also holds the detection state, a list of activities, an active flag
 * and two long values. Almost all behaviour is native. getInstance, getToken and getAuthToken only
 * forward to h, a and b.
 */
package com.prinevia;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.database.ContentObserver;

import com.prinevia.zdetection.api.v1.DetectionState;
import com.prinevia.zdetection.api.v1.enums.ZCloudState;
import com.prinevia.zdetection.api.v1.enums.ZEngineState;
import com.prinevia.zdetection.api.v1.enums.ZErrorState;

import java.util.List;

import z9.Loader;

public class ZDetectionService {
    static {
        Loader.l(192283173);
    }

    private static native Object[] $z9$Baad8ab2c();

    private static native void $z9$Eaad8ab2c(Object target, Object state);

    // Singleton instance of the detection service
    public static ZDetectionService listener;

    // Synchronized singleton access method
    public static synchronized native ZDetectionService h();

    /**
     * Forwards to the static synchronized native h, so concurrent callers are serialised on the
     * class lock.
     */
    public static ZDetectionService getInstance() {
        return h();
    }

    public String getToken(Context context) {
        return a(context);
    }

    public String getAuthToken(Context context) {
        return b(context);
    }

    public native String a(Context context);

    /**
     * The array returned by the first native call goes straight to the second, together with this.
     * No Java code reads the array.
     */
    public ZDetectionService() {
        Object[] state = $z9$Baad8ab2c();
        $z9$Eaad8ab2c(this, state);
    }

    // Observe activity lifecycles
    public Application.ActivityLifecycleCallbacks callbacks;

    // Observe system broadcasts
    public BroadcastReceiver receiver;

    public ContentObserver observer;

    public EngineService service;

    public ExecutorReceiver manager;

    public ThreatDetector detector;

    public CloudClient configuration;

    // Detection state
    public DetectionState state;

    public List<Activity> activities;

    public boolean active;

    public long start;

    public long last;

    public CloudClient.Listener connectionListener;

    public native void a();

    public native void a(Context context, String value);

    public native void a(ZCloudState zCloudState, ZEngineState zEngineState, ZErrorState zErrorState, String strMessage);

    public native void a(String category, String action, String label);

    public native String b(Context context);

    public native void b();

    public native void b(Context context, String value);

    public native DetectionState c();

    public synchronized native void c(Context context);

    public final native void d();

    public native void d(Context context);

    public final native void e();

    public native void f();

    public native void g();
}
