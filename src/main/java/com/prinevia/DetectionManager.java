/*
 * Holds detection state (the worker, a lastSeen map, a running flag, a lock object and a VPN
 * monitor) and the callbacks it hands out for detection state, threats, VPN changes and network
 * readiness. Nearly all behavior is declared as native methods; the Java code fixes their
 * signatures and forwards the two network-state events. Each anonymous callback class has its own
 * static block calling Loader.l. That block runs when the class is first initialized, separately
 * from DetectionManager's own.
 */
package com.prinevia;

import android.content.Context;
import android.net.Uri;

import androidx.work.WorkManager;

import com.prinevia.zdetection.api.v1.DetectionState;
import com.prinevia.zdetection.api.v1.DetectionStateCallback;
import com.prinevia.zdetection.api.v1.Threat;
import com.prinevia.zdetection.api.v1.ThreatCallback;
import com.prinevia.zdetection.internal.DetectionWorker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import z9.Loader;

public class DetectionManager {
    /**
     * Objects
     */
    public static final List<String> excludedNames = null;
    public static final DetectionManager instance = null;

    // the native initializer fills in the static fields above
    static {
        // Static field initializers run first, so instance and excludedNames read null until this
        // block has finished.
        Loader.l(237779762);
        $z9$COI();
    }

    public DetectionWorker worker;
    public final Map<String, Long> lastSeen = new HashMap<>();
    public boolean running = false;
    public final Object lock = new Object();
    public NetworkChangeMonitor vpnMonitor = null;

    private static native void $z9$COI();

    /**
     * Native Functions
     */
    public final native void a(Context context);

    public final native void b(Context context);


    /**
     * The overloads named a differ only in their parameters, so each call picks one by argument
     * types.
     */
    public native void a();

    public final native void a(WorkManager workManager, String work, long workPeriod);

    public final native void a(WorkManager workManager);

    public final native boolean a(WorkManager workManager, String work);

    public final native boolean a(Context context, String packageName);

    public native void a(DetectionWorker worker);

    /**
     * <code>DetectionStateCallback</code>
     */
    public final DetectionStateCallback stateCallback = new DetectionStateCallback() {
        static {
            Loader.l(2120996762);
        }

        @Override
        public native void onStateChanged(DetectionState oldState, DetectionState newState);
    };

    public final ThreatCallback threatCallback = new ThreatCallback() {
        static {
            Loader.l(880119038);
        }

        @Override
        public native void onThreat(Uri uri, Threat threat);
    };

    /**
     * <code>NetworkListener</code>
     */
    public final NetworkChangeMonitor.NetworkListener vpnListener = new NetworkChangeMonitor.NetworkListener() {
        static {
            Loader.l(272137244);
        }

        public native void a(boolean oldState, boolean newState);

    };

    /**
     * <code>NetworkStateListener</code>
     */
    public final NetworkChangeMonitor.NetworkStateListener proxyListener = new NetworkChangeMonitor.NetworkStateListener() {
        static {
            Loader.l(-1901001945);
        }

        public native void a();

        public native void b();

        @Override
        public void onNetworkLost() {
            a();
        }

        @Override
        public void onNetworkReady() {
            b();
        }
    };

}
