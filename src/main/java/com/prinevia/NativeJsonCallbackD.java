package com.prinevia;

import org.json.JSONArray;

import z9.Loader;

public class NativeJsonCallbackD implements JsonCommand {
    public final NativeSecurityCore owner;

    public NativeJsonCallbackD(NativeSecurityCore owner) {
        this.owner = owner;
    }

    @Override
    public native Object a(JSONArray args);
    static { Loader.l(1178447695); }
}
