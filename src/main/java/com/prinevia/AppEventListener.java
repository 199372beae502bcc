/*
 * Receives device events through DeviceEventListener and processes them in a native onEvent,
 * keeping the ThreatManager given at construction in a final field for that handler.
 */
package com.prinevia;

import com.prinevia.zdeviceevents.DeviceEventListener;
import com.prinevia.zdeviceevents.ZDeviceEventsCallback;

import z9.Loader;

public class AppEventListener implements DeviceEventListener {

    public final ThreatManager manager;

    static {
        Loader.l(-740481511);
    }

    public AppEventListener(ThreatManager mgr) {
        this.manager = mgr;
    }

    @Override
    public native void onEvent(String eventName, String eventData, ZDeviceEventsCallback callback);
}
