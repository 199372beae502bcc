/*
 * Engine whose two methods are native. Its static block calls Loader.l once, when the class is
 * first initialized.
 */
package com.prinevia;

import android.content.Context;

import org.json.JSONObject;

import z9.Loader;

public class NativeCommandHandler implements Engine {
    static {
        Loader.l(-1566125391);
    }

    @Override
    public native JSONObject a(Context context, JSONObject command);

    @Override
    public native String a();
}
