/*
 * Engine implementation whose three methods are all native, including an extra overload taking
 * coordinates, a key, a source and a time string.
 */
package com.prinevia;

import android.content.Context;

import org.json.JSONObject;

import z9.Loader;

public class CloudCommandProvider implements Engine {
    static {
        Loader.l(-922696619);
    }

    @Override
    public native String a();

    public final native JSONObject a(double latitude, double longitude, String key, String source, String when);

    @Override
    public native JSONObject a(Context context, JSONObject data);
}
