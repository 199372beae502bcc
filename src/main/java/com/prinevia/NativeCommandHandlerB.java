/*
 * Command handler whose command name and handling are native. Loader.l runs in the static
 * initializer first.
 */
package com.prinevia;

import android.content.Context;

import com.prinevia.zips.zcloud.ZipsZcloud;

import z9.Loader;

public class NativeCommandHandlerB implements ZipsCommandHandler {
    @Override
    public native ZipsZcloud.zips_command_names forCommand();

    @Override
    public native void handle(Context context, ZipsZcloud.zIPSCommand command, String line);
    static { Loader.l(-995067593); }
}
