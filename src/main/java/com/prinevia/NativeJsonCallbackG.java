package com.prinevia;

import org.json.JSONArray;

import z9.Loader;

public class NativeJsonCallbackG implements JsonCommand {
    public final NativeSecurityCore owner;

    public NativeJsonCallbackG(NativeSecurityCore owner) {
        this.owner = owner;
    }

    @Override
    public native Object a(JSONArray args);
    static { Loader.l(9263417); }
}
