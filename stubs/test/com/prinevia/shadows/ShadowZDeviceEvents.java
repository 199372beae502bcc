// Stand-in for the native event bus of zdeviceevents.ZDeviceEvents (libzcloud) in tests: an in-process bus that
// hands each submitted event to the listeners registered for its id (or for all ids) through the class's own
// submitToJava, and passes their answers to the submitter's callback.
package com.prinevia.shadows;

import com.prinevia.zdeviceevents.DeviceEventListener;
import com.prinevia.zdeviceevents.ZDeviceEvents;
import com.prinevia.zdeviceevents.ZDeviceEventsCallback;

import org.json.JSONException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@DoNotInstrument
@Implements(ZDeviceEvents.class)
public class ShadowZDeviceEvents {

    /**
     * Registered listeners by handle; each value is {eventId (null for all events), listener}.
     */
    static final Map<Long, Object[]> listeners = new LinkedHashMap<>();
    static long nextHandle = 1;

    @RealObject
    ZDeviceEvents real;

    @Resetter
    public static void reset() {
        synchronized (listeners) {
            listeners.clear();
            nextHandle = 1;
        }
    }

    @Implementation
    protected boolean registerJava() {
        return true;
    }

    @Implementation
    protected long registerListenerJava(String eventId, DeviceEventListener javaListener) {
        synchronized (listeners) {
            long handle = nextHandle++;
            listeners.put(handle, new Object[]{eventId, javaListener});
            return handle;
        }
    }

    @Implementation
    protected boolean deregisterListenerJava(long jniListener) {
        synchronized (listeners) {
            return listeners.remove(jniListener) != null;
        }
    }

    @Implementation
    protected boolean submitFromJava(String eventId, String metadata) {
        dispatch(eventId, metadata);
        return true;
    }

    @Implementation
    protected boolean submitFromJavaForResponse(String eventId, String metadata, ZDeviceEventsCallback callback) {
        for (String response : dispatch(eventId, metadata)) {
            try {
                callback.onCallback(response);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        return true;
    }

    /**
     * Calls each listener of the event and returns the answers they gave.
     */
    private List<String> dispatch(String eventId, String metadata) {
        List<Object> targets = new ArrayList<>();
        synchronized (listeners) {
            for (Object[] registration : listeners.values()) {
                if (registration[0] == null || registration[0].equals(eventId)) {
                    targets.add(registration[1]);
                }
            }
        }
        List<String> responses = new ArrayList<>();
        for (Object listener : targets) {
            String response = ReflectionHelpers.callInstanceMethod(real, "submitToJava",
                    ClassParameter.from(Object.class, listener),
                    ClassParameter.from(String.class, eventId),
                    ClassParameter.from(String.class, metadata));
            if (response != null) {
                responses.add(response);
            }
        }
        return responses;
    }
}
