// Stand-in for the native api.v1.ZDeviceEvents (libz9) in tests: hands events on to the zdeviceevents bus.
package com.prinevia.shadows;

import com.prinevia.zdetection.api.v1.ZDeviceEvents;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

/**
 * Both static calls pass their arguments, callback included, unchanged to the zdeviceevents
 * getInstance() singleton.
 */
@DoNotInstrument
@Implements(ZDeviceEvents.class)
public class ShadowApiZDeviceEvents {

    @Implementation
    protected static void submit(String eventName, String eventJson) {
        com.prinevia.zdeviceevents.ZDeviceEvents.getInstance().submit(eventName, eventJson);
    }

    @Implementation
    protected static void submitForResponse(String eventName, String eventJson, ZDeviceEvents.ZDeviceEventsCallback callback) {
        com.prinevia.zdeviceevents.ZDeviceEvents.getInstance().submitForResponse(eventName, eventJson, callback);
    }
}
