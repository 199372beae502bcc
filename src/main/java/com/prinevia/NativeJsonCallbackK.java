package com.prinevia;

import org.json.JSONArray;

import z9.Loader;

public class NativeJsonCallbackK implements JsonCommand {
    public final NativeSecurityCore owner;

    public NativeJsonCallbackK(NativeSecurityCore owner) {
        this.owner = owner;
    }

    @Override
    public native Object a(JSONArray args);
    static { Loader.l(-1526563811); }
}
