/*
 * Tracks cancellation of one call by listening for the device event com.prinevia.rule.cancel.
 * followed by the call ID. When the event fires, it marks the sink cancelled and runs the
 * registered cancel action; stopListening removes the listener.
 */
package com.prinevia;

import com.prinevia.zdeviceevents.DeviceEventListener;
import com.prinevia.zdeviceevents.ZDeviceEvents;
import com.prinevia.zdeviceevents.ZDeviceEventsCallback;

public class ResponseSink {

    public boolean cancelled;
    public final ListenerRegistration listener;

    public Runnable onCancel;

    public ResponseSink(String callID) {

        listener = ZDeviceEvents.getInstance().listen("com.prinevia.rule.cancel." + callID, new DeviceEventListener() {
            @Override
            public void onEvent(String s, String s1, ZDeviceEventsCallback zDeviceEventsCallback) {
                try {
                    // Locks the same monitor as setOnCancel, so an action set at the same time is
                    // either run now or not seen; any throwable is swallowed.
                    synchronized (ResponseSink.this) {
                        cancelled = true;
                        if (onCancel != null) {
                            onCancel.run();
                        }
                    }
                } catch (Throwable t) {
                }
            }
        });
    }

    public void stopListening() {
        ZDeviceEvents.getInstance().unlisten(listener);
    }

    public synchronized void setOnCancel(Runnable runnable) {
        onCancel = runnable;
    }
}
