/*
 * Receives ConnectivityManager network callbacks (available, capabilities changed, losing, lost,
 * unavailable), all handled in native code. It exposes named wrappers around its lettered native
 * methods for starting and stopping monitoring, starting a periodic check and reporting an
 * external VPN. Construction is split into two native steps around the superclass constructor: the
 * first builds state from the Context, the second attaches that state to the finished object. The
 * nested interfaces are the types of its two listener fields.
 */
package com.prinevia;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;

import z9.Loader;

public class NetworkChangeMonitor extends ConnectivityManager.NetworkCallback {

    public Handler handler;
    public ConnectivityManager mConnectivityManager;
    public long lastUpdate;
    public String currentNetworkId;
    public boolean connected;
    public long lastChangeTime;
    public Runnable onAvailableTask;
    public Runnable onLostTask;
    public NetworkListener mNetworkListener;
    public NetworkStateListener networkStateListener;
    public long periodicInterval;

    static {
        Loader.l(1098893990);
    }

    private static native Object[] $z9$Bee005ebb(Context context);

    private static native void $z9$Eee005ebb(Object monitor, Object state);

    // The native state is prepared before the superclass constructor runs.
    public NetworkChangeMonitor(Context ctx) {
        // Java allows no statement before this(...), so the native step sits in the argument
        // expression to run ahead of super().
        this($z9$Bee005ebb(ctx));
    }

    private NetworkChangeMonitor(Object[] state) {
        super();
        // Runs after NetworkCallback's constructor, giving native code the constructed object
        // together with the state prepared from the Context.
        $z9$Eee005ebb(this, state);
    }

    public native void a();

    public native void a(long timeoutMs);

    public final native void a(String id);

    public final native String b();

    public final native void c();

    public String detectExternalVpn() {
        return b();
    }

    public void startMonitoring(String id) {
        a(id);
    }

    public void stopMonitoring() {
        c();
    }

    public void startPeriodicCheck(int timeout) {
        // The int is widened to long for a(long); no range check happens here.
        a((long) timeout);
    }

    @Override
    public native void onAvailable(Network network);

    @Override
    public native void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities);

    @Override
    public native void onLosing(Network network, int maxMsToLive);

    @Override
    public native void onLost(Network network);

    @Override
    public native void onUnavailable();

    public interface NetworkListener {
        void a(boolean oldState, boolean newState);
    }

    public interface NetworkStateListener {
        void onNetworkLost();

        void onNetworkReady();
    }
}
