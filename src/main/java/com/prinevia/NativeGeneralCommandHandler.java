/*
 * Implements GeneralCommandHandler entirely in native code: forCommand returns a generic command
 * name, and handle receives the command with a context and a string.
 */
package com.prinevia;

import android.content.Context;

import com.prinevia.zcloud.common.Zcloud;

import z9.Loader;

public class NativeGeneralCommandHandler implements GeneralCommandHandler {
    static {
        Loader.l(-548931286);
    }

    @Override
    public native void handle(Context context, Zcloud.zGeneralCommand zgeneralcommand, String str);

    @Override
    public native Zcloud.generic_command_names forCommand();
}
