/*
 * JsonCommand that passes its argument array unchanged to the native a and returns that result.
 * Loader.l runs first, in the static initializer.
 */
package com.prinevia;

import org.json.JSONArray;

import z9.Loader;

public class NativeJsonCallbackD implements JsonCommand {
    public final NativeSecurityCore owner;

    public NativeJsonCallbackD(NativeSecurityCore owner) {
        this.owner = owner;
    }

    public native Object a(JSONArray args);

    @Override
    public Object execute(JSONArray args) {
        return a(args);
    }
    static { Loader.l(1178447695); }
}
