package com.prinevia.zdeviceevents;

import androidx.annotation.NonNull;

import org.json.JSONException;

/**
 * Interface for listening to events.
 * <p>
 * The onEvent method is called to signal that an event has occurred.  A response can be
 * sent back through the callback method.
 * <p>
 * Listeners can be registered either for a single event id, using the listen method,
 * or for any event using the listenAll method.
 * <p>
 * Listener registrations stay active until they are unlistened.
 *
 * @see com.prinevia.ListenerRegistration
 */
public interface DeviceEventListener {

    /**
     * An event has occurred.
     * If an exception is thrown, its message is returned to the submitter as a JSON error.
     *
     * @param eventId  The id of the event being broadcast.  This can be compared as needed.
     *                 It allows a listener using the listenAll registration to do different
     *                 things depending on the event id.
     * @param payload A payload of JSON Metadata associated with the event.  If there is not
     *                 a payload, then payload will equal {}.
     * @param callback Callback to send reply to event.
     */
    void onEvent(@NonNull String eventId, @NonNull String payload, @NonNull ZDeviceEventsCallback callback) throws JSONException;

}
