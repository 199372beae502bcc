package com.prinevia;

import android.content.Context;

import org.json.JSONObject;

import z9.Loader;

public class ConfigProvider implements Engine {
    static {
        Loader.l(-1761706191);
    }

    @Override
    public native String getName();

    @Override
    public native JSONObject process(Context context, JSONObject json);
}
