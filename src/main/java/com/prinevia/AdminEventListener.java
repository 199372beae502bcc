/*
 * Receives device events through DeviceEventListener and handles each in a native onEvent, keeping
 * the ThreatManager passed to the constructor in a final field for that handler.
 */
package com.prinevia;

import com.prinevia.zdeviceevents.DeviceEventListener;
import com.prinevia.zdeviceevents.ZDeviceEventsCallback;

import z9.Loader;

public class AdminEventListener implements DeviceEventListener {

    public final ThreatManager manager;

    static {
        Loader.l(-2099863626);
    }

    public AdminEventListener(ThreatManager mgr) {
        this.manager = mgr;
    }

    @Override
    public native void onEvent(String eventName, String eventData, ZDeviceEventsCallback callback);
}
