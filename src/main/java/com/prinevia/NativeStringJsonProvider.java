package com.prinevia;

import android.content.Context;

import org.json.JSONObject;

import z9.Loader;

/**
 * Both interface methods are native and have no Java body.
 */
public class NativeStringJsonProvider implements Engine {
    static {
        Loader.l(1133962206);
    }

    @Override
    public native String getName();

    @Override
    public native JSONObject process(Context context, JSONObject jSONObject);
}
