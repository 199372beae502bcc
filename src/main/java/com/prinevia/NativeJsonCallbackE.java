package com.prinevia;

import org.json.JSONArray;

import z9.Loader;

public class NativeJsonCallbackE implements JsonCommand {
    public final NativeSecurityCore owner;

    public NativeJsonCallbackE(NativeSecurityCore owner) {
        this.owner = owner;
    }

    @Override
    public native Object a(JSONArray args);
    static { Loader.l(-36222969); }
}
