/*
 * Returns the global system setting named by the first string parameter, read through the host
 * context's content resolver.
 */
package com.prinevia;

import android.provider.Settings;

import org.json.JSONArray;

public class GlobalSettingCommandHandler implements JsonCommand {
    public final SystemInfoHost delegate;

    public GlobalSettingCommandHandler(SystemInfoHost parent) {
        this.delegate = parent;
    }

    @Override
    public Object execute(JSONArray innerParams) {
        SystemInfoHost parent = this.delegate;
        String optString = parent.optString(innerParams, 0);

        String s = Settings.Global.getString(parent.context.getContentResolver(), optString);
        // An unset setting comes back as an empty string rather than null.
        if (s == null) {
            s = "";
        }
        return s;
    }
}
