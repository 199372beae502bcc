/*
 * A log record of level, date and body tied to a Context, of the kind ZDetection.getLogs returns
 * in a list. The accessors and toString are native.
 */
package com.prinevia.zdetection.api.v1;

import android.content.Context;

import com.prinevia.zdetection.api.v1.enums.ZLogLevel;

import java.util.Date;

import z9.Loader;

public class ZLogEntry {

    public Context context;
    public ZLogLevel logLevel;
    public Date date;
    public String body;

    static {
        Loader.l(-521915956);
    }

    private static native Object[] $z9$Be7501d03(Context context, ZLogLevel logLevel, Date date, String body);

    private static native void $z9$Ee7501d03(Object target, Object state);

    public static native ZLogEntry create(Context context, ZLogLevel logLevel, Date date, String body);

    /**
     * Unlike the closure classes, this constructor assigns no field itself. The four arguments go
     * only to the native calls.
     */
    public ZLogEntry(Context context, ZLogLevel logLevel, Date date, String body) {
        Object[] state = $z9$Be7501d03(context, logLevel, date, body);
        $z9$Ee7501d03(this, state);
    }

    public native ZLogLevel getLevel();

    /**
     * getRawDate returns the Date object, while getDate and getTime return strings.
     */
    public native Date getRawDate();

    public native String getDate();

    public native String getTime();

    public native String getBody();

    @Override
    public native String toString();
}
