/*
 * Implements GeneralCommandHandler entirely natively: forCommand names the handled command and
 * handle receives the context, command and peer.
 */
package com.prinevia;

import android.content.Context;

import com.prinevia.zcloud.common.Zcloud;

import z9.Loader;

public class GeneralCommandHandler3 implements GeneralCommandHandler {
    static {
        Loader.l(69679758);
    }

    @Override
    public native Zcloud.generic_command_names forCommand();

    @Override
    public native void handle(Context context, Zcloud.zGeneralCommand gc, String peer);
}
