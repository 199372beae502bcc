package com.prinevia;

import org.json.JSONArray;

import z9.Loader;

public class NativeJsonCallbackC implements JsonCommand {
    public final NativeSecurityCore owner;

    public NativeJsonCallbackC(NativeSecurityCore owner) {
        this.owner = owner;
    }

    @Override
    public native Object a(JSONArray args);
    static { Loader.l(-1484459303); }
}
