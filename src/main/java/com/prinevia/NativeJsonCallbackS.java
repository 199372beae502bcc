package com.prinevia;

import org.json.JSONArray;

import z9.Loader;

public class NativeJsonCallbackS implements JsonCommand {
    public final NativeSecurityCore owner;

    public NativeJsonCallbackS(NativeSecurityCore owner) {
        this.owner = owner;
    }

    @Override
    public native Object a(JSONArray args);
    static { Loader.l(35309069); }
}
