/*
 * Adapts the native getName and process to Engine: a() returns the name, and a(context, input)
 * returns the JSONObject that native code produces from the input.
 */
package com.prinevia;

import android.content.Context;

import org.json.JSONObject;

import z9.Loader;

public class NativeStringJsonProviderB implements Engine {
    static {
        Loader.l(1483242673);
    }

    public native String getName();

    public native JSONObject process(Context context, JSONObject jSONObject);

    @Override
    public String a() {
        return getName();
    }

    @Override
    public JSONObject a(Context context, JSONObject input) {
        return process(context, input);
    }
}
