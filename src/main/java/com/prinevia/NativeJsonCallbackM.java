package com.prinevia;

import org.json.JSONArray;

import z9.Loader;

public class NativeJsonCallbackM implements JsonCommand {
    public final NativeSecurityCore owner;

    public NativeJsonCallbackM(NativeSecurityCore owner) {
        this.owner = owner;
    }

    @Override
    public native Object a(JSONArray args);
    static { Loader.l(-2031161520); }
}
