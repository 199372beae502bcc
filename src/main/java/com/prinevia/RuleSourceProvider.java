package com.prinevia;

import android.content.Context;

import org.json.JSONObject;

import z9.Loader;

/**
 * Engine whose a() returns the native getName and whose a(context, input) returns the native
 * process result.
 */
public class RuleSourceProvider implements Engine {

    static {
        Loader.l(-221051924);
    }

    public native String getName();

    public native JSONObject process(Context context, JSONObject request);

    @Override
    public String a() {
        return getName();
    }

    @Override
    public JSONObject a(Context context, JSONObject input) {
        return process(context, input);
    }
}
