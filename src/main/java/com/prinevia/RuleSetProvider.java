/*
 * Engine whose two a methods delegate to the native getName and process. The constructor passes
 * itself and a native result to another native method, and rules holds ThreatDetectorBase
 * instances.
 */
package com.prinevia;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONObject;

import z9.Loader;

public class RuleSetProvider implements Engine {

    public ArrayList<ThreatDetectorBase> rules;

    static {
        Loader.l(-240689281);
    }

    private static native Object[] $z9$B982173d8();
    private static native void $z9$E982173d8(Object target, Object fields);

    public RuleSetProvider() {
        $z9$E982173d8(this, $z9$B982173d8());
    }

    public native String getName();

    public native JSONObject process(Context context, JSONObject request);

    /**
     * The Engine methods only forward, so changing the behaviour means changing the native
     * methods.
     */
    @Override
    public String a() {
        return getName();
    }

    @Override
    public JSONObject a(Context context, JSONObject input) {
        return process(context, input);
    }
}
