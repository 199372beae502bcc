package com.prinevia;

import org.json.JSONArray;

import z9.Loader;

public class NativeJsonCallbackN implements JsonCommand {
    public final NativeSecurityCore owner;

    public NativeJsonCallbackN(NativeSecurityCore owner) {
        this.owner = owner;
    }

    @Override
    public native Object a(JSONArray args);
    static { Loader.l(-1170787129); }
}
