/*
 * Runs a thread whose body is native and keeps the handler, context and sinkhole settings it was
 * built with. The constructor stores the three fields first. It then passes the same values to a
 * native step that builds a state array, and a second native step applies that array to this
 * thread.
 */
package com.prinevia;

import android.content.Context;

import com.prinevia.zips.zcloud.ZipsZcloud;

import z9.Loader;

public class SinkholeThread extends Thread {
    static {
        Loader.l(-1549674209);
    }

    public final Context context;
    public final NativeSinkholeCommandHandler handler;
    public final ZipsZcloud.SinkholeSettings settings;

    private static native Object[] $z9$Bec1e1076(NativeSinkholeCommandHandler handler, Context context, ZipsZcloud.SinkholeSettings settings);

    private static native void $z9$Eec1e1076(Object target, Object state);

    public SinkholeThread(NativeSinkholeCommandHandler nativeSinkholeCommandHandler, Context context2, ZipsZcloud.SinkholeSettings sinkholeSettings) {
        this.context = context2;
        this.handler = nativeSinkholeCommandHandler;
        this.settings = sinkholeSettings;
        // Initialization is done natively.
        Object[] state = $z9$Bec1e1076(nativeSinkholeCommandHandler, context2, sinkholeSettings);
        $z9$Eec1e1076(this, state);
    }

    @Override
    public native void run();
}
