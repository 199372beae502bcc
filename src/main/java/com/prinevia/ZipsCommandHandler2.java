/*
 * ZipsCommandHandler whose forCommand and handle methods are both native. The static block calls
 * Loader.l once, when the class is first initialized.
 */
package com.prinevia;

import android.content.Context;

import com.prinevia.zips.zcloud.ZipsZcloud;

import z9.Loader;

public class ZipsCommandHandler2 implements ZipsCommandHandler {
    static {
        Loader.l(1378148777);
    }

    @Override
    public native ZipsZcloud.zips_command_names forCommand();

    @Override
    public native void handle(Context context, ZipsZcloud.zIPSCommand command, String value);
}
