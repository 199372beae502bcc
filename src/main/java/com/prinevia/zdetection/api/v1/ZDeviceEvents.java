package com.prinevia.zdetection.api.v1;

import z9.Loader;

/**
 * Publishes device events.
 */
public class ZDeviceEvents {

    static {
        // Prepares the native methods before submit or submitForResponse can be called.
        Loader.l(-1118325534);
    }

    /**
     * Callback for the result of {@link #submitForResponse}.
     */
    public interface ZDeviceEventsCallback extends com.prinevia.zdeviceevents.ZDeviceEventsCallback {}

    /**
     * Submit an event
     *
     * @param eventName the event name
     * @param eventJson the event details
     */
    public static native void submit(String eventName, String eventJson);

    /**
     * Submit an event
     *
     * @param eventName the event name
     * @param eventJson the event details
     * @param callback the callback for the result
     */
    public static native void submitForResponse(String eventName, String eventJson, ZDeviceEventsCallback callback);
}
