/*
 * Turns Wi-Fi network-state and Wi-Fi-state broadcasts into NetworkEvent posts on the bus,
 * debounced so that a burst yields one event. register() adds the receiver once; each broadcast
 * restarts a five-second timer, so the event fires five seconds after the last broadcast in a
 * burst.
 */
package com.prinevia.zips;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.prinevia.zips.events.EventPoster;
import com.prinevia.zips.events.model.NetworkEvent;

import java.util.concurrent.TimeUnit;

class WifiStateMonitor {
    private Context context;
    /**
     * Bound to the constructing thread's looper; the delayed post runs there.
     */
    private final Handler handler = new Handler();

    WifiStateMonitor(Context ctx) {
        context = ctx;
    }

    private boolean registered = false;

    /**
     * 5 seconds, i.e. 5000 ms.
     */
    private final long delayMillis = TimeUnit.SECONDS.toMillis(5);

    void register() {
        if (!registered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            context.registerReceiver(receiver, filter);
        }
        // Marks the monitor registered, so later calls skip registering the receiver again.
        registered = true;
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        private final Runnable delayedRunnable = new Runnable() {
            @Override
            public void run() {
                EventPoster.post(NetworkEvent.of());
            }
        };

        @Override
        public void onReceive(Context context, Intent intent) {
            log("onReceive: " + intent);
            // Drop any pending post so that a burst of broadcasts yields a single event.
            handler.removeCallbacks(delayedRunnable);
            handler.postDelayed(delayedRunnable, delayMillis);
        }
    };

    boolean isRegistered() {
        return registered;
    }

    static void log(String msg, Object... args) {
    }
}
