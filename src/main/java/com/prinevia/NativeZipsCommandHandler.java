/*
 * Implements ZipsCommandHandler in native code and adds a native updatePhishingPolicy that takes
 * an UpdatePhishingPolicy message and returns a boolean.
 */
package com.prinevia;

import android.content.Context;

import com.prinevia.zips.zcloud.ZipsZcloud;

import z9.Loader;

public class NativeZipsCommandHandler implements ZipsCommandHandler {
    static {
        Loader.l(-466242918);
    }

    public final native boolean updatePhishingPolicy(ZipsZcloud.UpdatePhishingPolicy updatePhishingPolicy);

    @Override
    public native ZipsZcloud.zips_command_names forCommand();

    @Override
    public native void handle(Context context, ZipsZcloud.zIPSCommand ziPSCommand, String str);
}
