package com.prinevia;

import org.json.JSONArray;

import z9.Loader;

public class NativeJsonCallbackA implements JsonCommand {
    public final NativeSecurityCore owner;

    public NativeJsonCallbackA(NativeSecurityCore owner) {
        this.owner = owner;
    }

    @Override
    public native Object a(JSONArray args);
    static { Loader.l(576521912); }
}
