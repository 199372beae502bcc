/*
 * A ZipsCommandHandler whose forCommand and handle methods, the latter taking a Context, a
 * zIPSCommand and a hash string, are native, along with two static native helpers taking four
 * strings or two strings and a code.
 */
package com.prinevia;

import android.content.Context;

import com.prinevia.zips.zcloud.ZipsZcloud;

import z9.Loader;

public class ZipsCommandHandler5 implements ZipsCommandHandler {

    static {
        Loader.l(239718128);
    }

    public static native void a(String first, String second, String third, String fourth);

    public static native void a(String first, String second, int code);

    @Override
    public native ZipsZcloud.zips_command_names forCommand();

    @Override
    public native void handle(Context context, ZipsZcloud.zIPSCommand command, String hash);
}
