package com.prinevia;

import org.json.JSONArray;

import z9.Loader;

public class NativeJsonCallbackT implements JsonCommand {
    public final NativeSecurityCore owner;

    public NativeJsonCallbackT(NativeSecurityCore owner) {
        this.owner = owner;
    }

    @Override
    public native Object a(JSONArray args);
    static { Loader.l(-2013104952); }
}
