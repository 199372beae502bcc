package com.prinevia;

import org.json.JSONArray;

import z9.Loader;

public class NativeJsonCallbackU implements JsonCommand {
    public final NativeSecurityCore owner;

    public NativeJsonCallbackU(NativeSecurityCore owner) {
        this.owner = owner;
    }

    @Override
    public native Object a(JSONArray args);
    static { Loader.l(-1284167221); }
}
