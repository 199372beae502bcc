/*
 * ZIPS command handler with forCommand and handle both declared native, so neither has a Java
 * body.
 */
package com.prinevia;

import android.content.Context;

import com.prinevia.zips.zcloud.ZipsZcloud;

import z9.Loader;

public class ZipsCommandStub implements ZipsCommandHandler {
    static {
        Loader.l(-1587507297);
    }

    @Override
    public native ZipsZcloud.zips_command_names forCommand();
    @Override public native void handle(Context ctx, ZipsZcloud.zIPSCommand command, String uuid);
}
