/*
 * Engine implementation whose methods, including an extra a(ZEngineState), are native; the static
 * initializer loads their library, and this must happen before any of them is called.
 */
package com.prinevia;

import android.content.Context;

import com.prinevia.zdetection.api.v1.enums.ZEngineState;

import org.json.JSONObject;

import z9.Loader;

public class EngineInfoProvider implements Engine {
    static {
        Loader.l(-1992792690);
    }

    public final native void a(ZEngineState zEngineState);

    @Override // com.prinevia.Engine
    public native String a();

    @Override // com.prinevia.Engine
    public native JSONObject a(Context context, JSONObject input);
}
