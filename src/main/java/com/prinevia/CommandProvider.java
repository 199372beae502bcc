/*
 * Implements Engine with two native methods: one returns a String, the other takes a Context and a
 * JSONObject and returns a JSONObject.
 */
package com.prinevia;

import android.content.Context;

import org.json.JSONObject;

import z9.Loader;

public class CommandProvider implements Engine {
    static {
        Loader.l(-1796131476);
    }

    @Override // com.prinevia.Engine
    public native String a();

    @Override // com.prinevia.Engine
    public native JSONObject a(Context context, JSONObject cmd);
}
