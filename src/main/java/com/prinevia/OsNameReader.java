/*
 * Always returns the constant "Android", ignoring its arguments and its host.
 */
package com.prinevia;

import org.json.JSONArray;

public class OsNameReader implements JsonCommand {
    public final DeviceContext host;

    @Override
    public Object execute(JSONArray args) {
        return "Android";
    }

    public OsNameReader(DeviceContext host) {
        this.host = host;
    }
}
