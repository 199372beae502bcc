/*
 * Adapts the Engine interface to two native methods: a() returns getName and a(context, input)
 * passes the JSON straight to process.
 */
package com.prinevia;

import android.content.Context;

import org.json.JSONObject;

import z9.Loader;

public class ConfigProvider implements Engine {
    static {
        Loader.l(-1761706191);
    }

    public native String getName();

    public native JSONObject process(Context context, JSONObject json);

    @Override
    public String a() {
        return getName();
    }

    @Override
    public JSONObject a(Context context, JSONObject input) {
        return process(context, input);
    }
}
