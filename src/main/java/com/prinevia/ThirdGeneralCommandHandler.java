/*
 * Implements GeneralCommandHandler with both methods native: forCommand names the command, and
 * handle acts on it with context and peer.
 */
package com.prinevia;

import android.content.Context;

import com.prinevia.zcloud.common.Zcloud;

import z9.Loader;

public class ThirdGeneralCommandHandler implements GeneralCommandHandler {
    static {
        Loader.l(489466469);
    }

    @Override
    public native Zcloud.generic_command_names forCommand();

    @Override
    public native void handle(Context context, Zcloud.zGeneralCommand gc, String peer);
}
