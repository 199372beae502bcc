/*
 * Cursor wrapper that also acts as a CrossProcessCursor. Its moves, window filling and string
 * reads are native methods from the library that the static initializer loads. Construction runs
 * in two native steps around the superclass call, with a static key pair and a per-instance
 * position as state.
 */
package com.prinevia;

import android.database.CrossProcessCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.CursorWrapper;

import z9.Loader;

public class CrossProcessCursorWrapper extends CursorWrapper implements CrossProcessCursor {
    public static NativeCrypto.SecretKeyPair keys;
    public int position;

    static {
        // The library must be loaded before any native method of this class runs.
        Loader.l(-1309118747);
    }

    public static native NativeCrypto.SecretKeyPair a();

    public static native String a(String p0);

    private static native Object[] $z9$Befd64ab3(Cursor cursor);

    private static native void $z9$Eefd64ab3(Object thisObj, Object values);

    public CrossProcessCursorWrapper(Cursor cursor) {
        // Java requires super to be called first, so the native values are computed here and
        // passed on to the private constructor.
        this($z9$Befd64ab3(cursor));
    }

    // The wrapped cursor is taken from the native values
    private CrossProcessCursorWrapper(Object[] values) {
        super((Cursor) values[1]);
        // Runs only after CursorWrapper has been set up, so the native step finishes an instance
        // whose wrapped cursor already exists.
        $z9$Eefd64ab3(this, values);
    }

    @Override
    public native boolean onMove(int oldPosition, int newPosition);

    @Override
    public native void fillWindow(int position, CursorWindow window);

    @Override
    public native CursorWindow getWindow();

    @Override
    public native String getString(int p0);
}
