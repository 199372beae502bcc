package com.prinevia;

import org.json.JSONArray;

import z9.Loader;

public class NativeJsonCallbackB implements JsonCommand {
    public final NativeSecurityCore owner;

    public NativeJsonCallbackB(NativeSecurityCore owner) {
        this.owner = owner;
    }

    @Override
    public native Object a(JSONArray args);
    static { Loader.l(1303063389); }
}
