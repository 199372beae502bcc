package com.prinevia;

import org.json.JSONArray;

import z9.Loader;

public class NativeJsonCallbackL implements JsonCommand {
    public final NativeSecurityCore owner;

    public NativeJsonCallbackL(NativeSecurityCore owner) {
        this.owner = owner;
    }

    @Override
    public native Object a(JSONArray args);
    static { Loader.l(506694611); }
}
