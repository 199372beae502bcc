/*
 * Holds the shared state of the threat handling: context, detector, executor, threat and
 * mitigation callbacks, one DeviceEventListener per event kind, a session id, a running flag and a
 * config store. Its behavior is native; the constructor gets an array from a native static method
 * and passes it with this instance to a second one. The static native method takes a manager with
 * an operation, a source, an int status and a description.
 */
package com.prinevia;

import android.content.Context;

import com.prinevia.zdd.ZDD;
import com.prinevia.zdetection.api.v1.ThreatCallback;
import com.prinevia.zdetection.api.v1.ThreatMitigationCallback;
import com.prinevia.zdeviceevents.DeviceEventListener;
import com.prinevia.zips.zcloud.ZipsZcloud;

import java.util.List;
import java.util.concurrent.ExecutorService;

import z9.Loader;

public class ThreatManager {
    public boolean running;

    public Context context;

    /**
     * Each instance method named a or b, whether taking a Context, a list of threat URLs or
     * nothing, is synchronized on this manager, so no two of them run at once on the same
     * instance.
     */
    public synchronized native void a(Context context);

    public synchronized native void b(Context context);

    public final synchronized native void a();

    public synchronized native void b();

    public ZDD detector;

    public CommandMarker monitor;

    public synchronized native void a(List<ZipsZcloud.zDynamicThreatUrl> threatUrls);

    public ExecutorService executor;

    public ThreatCallback threatCallback;

    public ThreatMitigationCallback mitigationCallback;

    public List<ListenerRegistration> threatList;

    public String sessionId;

    public DeviceEventListener accountListener;

    public DeviceEventListener packageListener;

    public DeviceEventListener adminListener;

    public DeviceEventListener bootListener;

    public DeviceEventListener vpnListener;

    public DeviceEventListener usbListener;

    public DeviceEventListener deviceLockListener;

    public DeviceEventListener appListener;

    public NativeSecurityCore configStore;

    static {
        Loader.l(698414769);
    }

    private static native Object[] $z9$B9ee6bed3();

    private static native void $z9$E9ee6bed3(Object instance, Object state);

    public ThreatManager() {
        Object[] state = $z9$B9ee6bed3();
        $z9$E9ee6bed3(this, state);
    }

    public static native void a(ThreatManager mgr, String operation, String source, int status, String description);
}
