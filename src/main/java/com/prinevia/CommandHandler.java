/*
 * Supplies a ZipsCommandHandler whose two methods are both native: one reports the
 * zips_command_names value it serves, the other handles a zIPSCommand given a Context and a string
 * payload.
 */
package com.prinevia;

import android.content.Context;

import com.prinevia.zips.zcloud.ZipsZcloud;

import z9.Loader;

public class CommandHandler implements ZipsCommandHandler {
    static {
        Loader.l(-1149908783);
    }

    @Override // com.prinevia.ZipsCommandHandler
    public native ZipsZcloud.zips_command_names forCommand();

    @Override // com.prinevia.ZipsCommandHandler
    public native void handle(Context context, ZipsZcloud.zIPSCommand command, String payload);
}
