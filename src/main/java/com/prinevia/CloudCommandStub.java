/*
 * Engine implementation with both interface methods declared native, so neither has a Java body.
 */
package com.prinevia;

import android.content.Context;

import org.json.JSONObject;

import z9.Loader;

public class CloudCommandStub implements Engine {
    static {
        Loader.l(-1931560238);
    }

    @Override
    public native String a();

    @Override
    public native JSONObject a(Context context, JSONObject data);
}
