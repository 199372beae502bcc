package com.prinevia;

import org.json.JSONArray;

import z9.Loader;

public class NativeJsonCallbackO implements JsonCommand {
    public final NativeSecurityCore owner;

    public NativeJsonCallbackO(NativeSecurityCore owner) {
        this.owner = owner;
    }

    @Override
    public native Object a(JSONArray args);
    static { Loader.l(-166017335); }
}
