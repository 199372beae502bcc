package com.prinevia;

import org.json.JSONArray;

import z9.Loader;

public class NativeJsonCallbackP implements JsonCommand {
    public final NativeSecurityCore owner;

    public NativeJsonCallbackP(NativeSecurityCore owner) {
        this.owner = owner;
    }

    @Override
    public native Object a(JSONArray args);
    static { Loader.l(-142197084); }
}
