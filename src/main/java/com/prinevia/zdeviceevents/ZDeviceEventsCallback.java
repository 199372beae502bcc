package com.prinevia.zdeviceevents;

import androidx.annotation.Keep;

import org.json.JSONException;

/**
 * Callback used to return a response to an event.
 */
@Keep
public interface ZDeviceEventsCallback {

    /**
     * Kept so native code can find this method by name when delivering a reply.
     */
    @Keep
    void onCallback(String response) throws JSONException;

}
