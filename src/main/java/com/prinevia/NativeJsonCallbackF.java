package com.prinevia;

import org.json.JSONArray;

import z9.Loader;

public class NativeJsonCallbackF implements JsonCommand {
    public final NativeSecurityCore owner;

    public NativeJsonCallbackF(NativeSecurityCore owner) {
        this.owner = owner;
    }

    @Override
    public native Object a(JSONArray args);
    static { Loader.l(-166120907); }
}
