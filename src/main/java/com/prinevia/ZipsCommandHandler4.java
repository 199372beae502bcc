package com.prinevia;

import android.content.Context;

import com.prinevia.zips.zcloud.ZipsZcloud;

import z9.Loader;

/**
 * ZipsCommandHandler whose forCommand and handle methods are both native; the static initializer
 * calls Loader.l with a fixed argument.
 */
public class ZipsCommandHandler4 implements ZipsCommandHandler {
    static {
        Loader.l(673518597);
    }

    @Override
    public native ZipsZcloud.zips_command_names forCommand();

    @Override
    public native void handle(final Context context, final ZipsZcloud.zIPSCommand command, final String script);
}
