/*
 * Device event listener that keeps a ListenerRegistry in a final field and handles each event
 * through a native onEvent taking the event name, a parameter string and a callback.
 */
package com.prinevia;

import com.prinevia.zdeviceevents.DeviceEventListener;
import com.prinevia.zdeviceevents.ZDeviceEventsCallback;

import z9.Loader;

/**
 * Device event listener bound to a listener registry
 */
public class RegistryEventListener implements DeviceEventListener {
    static {
        Loader.l(1958167680);
    }


    public final ListenerRegistry registry;

    public RegistryEventListener(ListenerRegistry registry) {
        this.registry = registry;
    }

    @Override
    public native void onEvent(String eventName, String params, ZDeviceEventsCallback callback);
}
