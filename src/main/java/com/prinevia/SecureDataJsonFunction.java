/*
 * Answers a JSON command with SystemInfoHost.isDeviceSecured for the held provider; the argument
 * array is not read.
 */
package com.prinevia;

import org.json.JSONArray;

public class SecureDataJsonFunction implements JsonCommand {
    public final SystemInfoHost provider;

    public SecureDataJsonFunction(SystemInfoHost provider) {
        this.provider = provider;
    }

    @Override
    public Object execute(JSONArray args) {
        return SystemInfoHost.isDeviceSecured(provider);
    }
}
