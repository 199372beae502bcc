/*
 * Engine whose two a methods are both native, preceded by a static Loader.l call.
 */
package com.prinevia;

import android.content.Context;

import org.json.JSONObject;

import z9.Loader;

public class NativeInfoProviderA implements Engine {
    @Override
    public native String a();

    @Override
    public native JSONObject a(Context ctx, JSONObject args);
    static { Loader.l(-79864457); }
}
