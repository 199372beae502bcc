/*
 * Command handler whose command name, handling logic and two helpers taking a Knox feature are all
 * native. The static initializer calls Loader.l before any of them can run.
 */
package com.prinevia;

import android.content.Context;

import com.prinevia.zips.zcloud.ZipsZcloud;

import z9.Loader;

public class NativeCommandHandlerA implements ZipsCommandHandler {
    @Override
    public native ZipsZcloud.zips_command_names forCommand();
    public final native void a(Context ctx, ZipsZcloud.zCommandEnableKnoxFeatures.knox_feature feature);
    public final native void b(Context ctx, ZipsZcloud.zCommandEnableKnoxFeatures.knox_feature feature);

    @Override
    public native void handle(Context context, ZipsZcloud.zIPSCommand command, String line);
    static { Loader.l(398136057); }
}
