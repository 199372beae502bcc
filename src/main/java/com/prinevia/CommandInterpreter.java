/*
 * Dispatches cloud commands of two families, generic and ZIPS, and keeps their handler lists in
 * public maps keyed by command name. handleGenericCommand and handleZipsCommand only forward to
 * native overloads of a, and two more native a overloads each take a single handler.
 */
package com.prinevia;

import android.content.Context;

import com.prinevia.zcloud.common.Zcloud;
import com.prinevia.zips.zcloud.ZipsZcloud;

import java.util.List;
import java.util.Map;

import z9.Loader;

/**
 * Interpreter of commands from Cloud, dispatch them to corresponding handlers.
 */
public class CommandInterpreter {
    static {
        // Loads the z9 native library before any native method of this class is called.
        System.loadLibrary("z9");
        Loader.l(2103351716);
    }


    public Map<Zcloud.generic_command_names, List<GeneralCommandHandler>> genericHandlers;
    public Map<ZipsZcloud.zips_command_names, List<ZipsCommandHandler>> zipsHandlers;

    private static native Object[] $z9$Ba76ef9ee();
    private static native void $z9$Ea76ef9ee(Object target, Object state);

    /**
     * The maps have no Java initialiser; the constructor passes the array from the first native
     * call, together with this object, to the second.
     */
    public CommandInterpreter() {
        Object[] state = $z9$Ba76ef9ee();
        $z9$Ea76ef9ee(this, state);
    }

    public native void a(Context ctx, Zcloud.generic_command_names commandName, Zcloud.zGeneralCommand command);
    public native void a(Context ctx, ZipsZcloud.zips_command_names commandName, ZipsZcloud.zIPSCommand command, String uuid);
    public native void a(GeneralCommandHandler handler);
    public native void a(ZipsCommandHandler handler);

    public void handleGenericCommand(Context ctx, Zcloud.generic_command_names commandName, Zcloud.zGeneralCommand command) {
        a(ctx, commandName, command);
    }

    public void handleZipsCommand(Context ctx, ZipsZcloud.zips_command_names commandName, ZipsZcloud.zIPSCommand command, String uuid) {
        a(ctx, commandName, command, uuid);
    }
}
