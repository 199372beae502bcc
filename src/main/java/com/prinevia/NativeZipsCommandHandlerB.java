/*
 * Implements ZipsCommandHandler with forCommand and handle both in native code, loaded by the
 * static block.
 */
package com.prinevia;

import android.content.Context;

import com.prinevia.zips.zcloud.ZipsZcloud;

import z9.Loader;

public class NativeZipsCommandHandlerB implements ZipsCommandHandler {

    static {
        Loader.l(-1261784282);
    }

    @Override
    public native ZipsZcloud.zips_command_names forCommand();

    @Override
    public native void handle(Context context, ZipsZcloud.zIPSCommand ziPSCommand, String str);
}
