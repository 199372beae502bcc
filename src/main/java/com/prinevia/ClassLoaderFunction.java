/*
 * Answers a JSON command with the string form of the class loader that loaded SystemInfoHost; the
 * arguments are not read.
 */
package com.prinevia;

import org.json.JSONArray;

public class ClassLoaderFunction implements JsonCommand {
    public final SystemInfoHost holder;

    public ClassLoaderFunction(SystemInfoHost systemInfoHost) {
        this.holder = systemInfoHost;
    }

    @Override
    public Object execute(JSONArray args) {
        return SystemInfoHost.class.getClassLoader().toString();
    }
}
