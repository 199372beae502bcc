/*
 * Reports the device proxy settings as a JSON object, with host and port read through
 * android.net.Proxy for the base's context.
 */
package com.prinevia;

import android.net.Proxy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProxyInfoFunction implements JsonCommand {
    public final NetworkInfoHost base;

    public ProxyInfoFunction(NetworkInfoHost base) {
        this.base = base;
    }

    @Override
    public Object execute(JSONArray args) throws JSONException {
        JSONObject object = new JSONObject();
        // JSONObject.put with a null host removes the key, so when no proxy is set only port
        // remains, and Proxy.getPort reports it as -1.
        object.put("host", Proxy.getHost(this.base.context));
        object.put("port", Proxy.getPort(this.base.context));
        return object;
    }
}
