// Stand-in for the native command dispatch of com.prinevia.CommandInterpreter (libz9) in tests: the handlers the
// engine registers are native, so the stand-in keeps each command handed to the dispatch for the tests to read.
package com.prinevia.shadows;

import android.content.Context;

import com.prinevia.CommandInterpreter;
import com.prinevia.zcloud.common.Zcloud;
import com.prinevia.zips.zcloud.ZipsZcloud;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.util.ArrayList;
import java.util.List;

@DoNotInstrument
@Implements(CommandInterpreter.class)
public class ShadowCommandInterpreter {

    /**
     * The commands handed to the native dispatch, in order: a zGeneralCommand or a zIPSCommand.
     */
    public static final List<Object> commands = new ArrayList<>();

    /**
     * The command names handed with them (generic_command_names or zips_command_names).
     */
    public static final List<Object> names = new ArrayList<>();

    @Resetter
    public static void reset() {
        synchronized (commands) {
            commands.clear();
            names.clear();
        }
    }

    @Implementation
    protected void a(Context ctx, Zcloud.generic_command_names commandName, Zcloud.zGeneralCommand command) {
        record(commandName, command);
    }

    @Implementation
    protected void a(Context ctx, ZipsZcloud.zips_command_names commandName, ZipsZcloud.zIPSCommand command,
                     String uuid) {
        record(commandName, command);
    }

    private static void record(Object name, Object command) {
        synchronized (commands) {
            names.add(name);
            commands.add(command);
        }
    }
}
