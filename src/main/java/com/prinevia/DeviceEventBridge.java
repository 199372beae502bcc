/*
 * Contract for an event bridge: fire-and-forget submits with optional JSON, a submit that answers
 * through a callback, and listeners that are removed by passing back the handle that listen
 * returned.
 */
package com.prinevia;

import com.prinevia.zdeviceevents.DeviceEventListener;
import com.prinevia.zdeviceevents.ZDeviceEventsCallback;

public interface DeviceEventBridge {
    void submit(String type);
    void submit(String type, String json);
    void submitForResponse(String type, String json, ZDeviceEventsCallback callback);
    ListenerRegistration listen(String type, DeviceEventListener listener);
    void unlisten(ListenerRegistration registration);
}
