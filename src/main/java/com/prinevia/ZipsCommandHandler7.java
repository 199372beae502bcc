/*
 * ZIPS command handler whose two interface methods, forCommand and handle, are both native; handle
 * takes a context, the command and a uuid string.
 */
package com.prinevia;

import android.content.Context;

import com.prinevia.zips.zcloud.ZipsZcloud;

import z9.Loader;

public class ZipsCommandHandler7 implements ZipsCommandHandler {
    static {
        Loader.l(-227769937);
    }

    @Override
    public native ZipsZcloud.zips_command_names forCommand();

    @Override public native void handle(Context ctx, ZipsZcloud.zIPSCommand command, String uuid);
}
