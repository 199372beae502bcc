/*
 * Receives device events through DeviceEventListener and handles them in a native onEvent, storing
 * the ThreatManager passed to the constructor in a final field for that handler.
 */
package com.prinevia;

import com.prinevia.zdeviceevents.DeviceEventListener;
import com.prinevia.zdeviceevents.ZDeviceEventsCallback;

import z9.Loader;

public class BootEventListener implements DeviceEventListener {

    public final ThreatManager manager;

    static {
        Loader.l(1344670195);
    }

    public BootEventListener(ThreatManager mgr) {
        this.manager = mgr;
    }

    @Override
    public native void onEvent(String eventName, String eventData, ZDeviceEventsCallback callback);
}
