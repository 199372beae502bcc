/*
 * Reads the Settings.Secure entry named by args[0] and returns its value as a string.
 */
package com.prinevia;

import android.provider.Settings;

import org.json.JSONArray;

public class SecureSettingsReader implements JsonCommand {
    public final SystemInfoHost provider;

    @Override
    public Object execute(JSONArray args) {
        String name = this.provider.optString(args, 0);
        String value = Settings.Secure.getString(this.provider.context.getContentResolver(), name);
        // An absent setting is returned as an empty string, so callers cannot tell it from one
        // stored as empty.
        if (value == null) value = "";
        return value;
    }

    public SecureSettingsReader(SystemInfoHost provider) {
        this.provider = provider;
    }
}
