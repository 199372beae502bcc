/*
 * A Runnable that carries a Context, an int limit and a ThreatType, the same three value types
 * that ThreatUtil.trimMitigatedThreats takes. The run method itself is native.
 */
package com.prinevia.zdetection.threats;

import android.content.Context;

import com.prinevia.zdetection.api.v1.ThreatType;

import z9.Loader;

public class ThreatUtilClosure implements Runnable {
    public final Context context;
    public final int maxSize;
    public final ThreatType threatType;

    static {
        Loader.l(2027858794);
    }

    private static native Object[] $z9$Bffd0a886(ThreatType p0, int p1, Context p2);

    private static native void $z9$Effd0a886(Object p0, Object p1);

    public ThreatUtilClosure(ThreatType type, int maxAllowed, Context ctx) {
        // The final fields are assigned before the native calls, so those calls see them already
        // set.
        this.context = ctx;
        this.maxSize = maxAllowed;
        this.threatType = type;
        // Native code builds the remaining state and applies it to this instance.
        Object[] os = $z9$Bffd0a886(type, maxAllowed, ctx);
        $z9$Effd0a886(this, os);
    }

    @Override
    public native void run();

}
