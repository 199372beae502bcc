/*
 * Returns ActivityManager memory figures as a JSONObject with available, total and threshold
 * values, all in bytes. threshold is the available-memory level at which the system treats memory
 * as low.
 */
package com.prinevia;

import android.app.ActivityManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemoryInfoReader implements JsonCommand {
    public final SystemInfoHost provider;

    @Override
    public Object execute(JSONArray args) throws JSONException {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) this.provider.context.getSystemService("activity")).getMemoryInfo(memoryInfo);
        JSONObject result = new JSONObject();
        result.put("available", memoryInfo.availMem);
        result.put("total", memoryInfo.totalMem);
        result.put("threshold", memoryInfo.threshold);
        return result;
    }

    public MemoryInfoReader(SystemInfoHost provider) {
        this.provider = provider;
    }
}
