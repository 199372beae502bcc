// Stand-in for the native ZLogEntry (libz9) in tests: a plain holder of context, level, date and body; every entry
// made with create() is kept in memory (entries); the engine's log (ZDetection.getLogs) is the SDK's DebugLogger.
package com.prinevia.shadows;

import android.content.Context;

import com.prinevia.zdetection.api.v1.ZLogEntry;
import com.prinevia.zdetection.api.v1.enums.ZLogLevel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@DoNotInstrument
@Implements(ZLogEntry.class)
public class ShadowZLogEntry {

    public static final List<ZLogEntry> entries = new ArrayList<>();

    @RealObject
    ZLogEntry real;

    @Resetter
    public static void reset() {
        synchronized (entries) {
            entries.clear();
        }
    }

    @Implementation
    protected static Object[] $z9$Be7501d03(Context context, ZLogLevel logLevel, Date date, String body) {
        return new Object[]{context, logLevel, date, body};
    }

    @Implementation
    protected static void $z9$Ee7501d03(Object target, Object state) {
        ZLogEntry entry = (ZLogEntry) target;
        Object[] values = (Object[]) state;
        entry.context = (Context) values[0];
        entry.logLevel = (ZLogLevel) values[1];
        entry.date = (Date) values[2];
        entry.body = (String) values[3];
    }

    @Implementation
    protected static ZLogEntry create(Context context, ZLogLevel logLevel, Date date, String body) {
        ZLogEntry entry = new ZLogEntry(context, logLevel, date, body);
        synchronized (entries) {
            entries.add(entry);
        }
        return entry;
    }

    @Implementation
    protected ZLogLevel getLevel() {
        return real.logLevel;
    }

    @Implementation
    protected Date getRawDate() {
        return real.date;
    }

    @Implementation
    protected String getDate() {
        return real.date == null ? "" : DateFormat.getDateInstance(DateFormat.MEDIUM).format(real.date);
    }

    @Implementation
    protected String getTime() {
        return real.date == null ? "" : DateFormat.getTimeInstance(DateFormat.MEDIUM).format(real.date);
    }

    @Implementation
    protected String getBody() {
        return real.body;
    }

    @Implementation
    @Override
    public String toString() {
        return "[" + getDate() + " " + getTime() + "] " + real.logLevel + " - " + real.body;
    }
}
