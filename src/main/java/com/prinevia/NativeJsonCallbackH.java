package com.prinevia;

import org.json.JSONArray;

import z9.Loader;

public class NativeJsonCallbackH implements JsonCommand {
    public final NativeSecurityCore owner;

    public NativeJsonCallbackH(NativeSecurityCore owner) {
        this.owner = owner;
    }

    @Override
    public native Object a(JSONArray args);
    static { Loader.l(1959961777); }
}
