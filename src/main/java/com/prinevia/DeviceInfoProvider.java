/*
 * An Engine whose two methods, one taking a Context and JSONObject and returning a JSONObject, the
 * other returning a String, are native.
 */
package com.prinevia;

import android.content.Context;

import org.json.JSONObject;

import z9.Loader;

public class DeviceInfoProvider implements Engine {
    static {
        Loader.l(-1951685669);
    }

    @Override
    public native JSONObject a(Context context, JSONObject input);

    @Override
    public native String a();
}
