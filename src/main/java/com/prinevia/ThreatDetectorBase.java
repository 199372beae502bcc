/*
 * Abstract base with a native a(Context) and two abstract methods, a() for the ThreatType and
 * b(Context), that subclasses implement.
 */
package com.prinevia;

import android.content.Context;

import com.prinevia.zdetection.api.v1.ThreatType;

import z9.Loader;

public abstract class ThreatDetectorBase {
    static {
        Loader.l(1253776712);
    }

    public abstract ThreatType a();

    public native void a(Context context);

    public abstract void b(Context context);
}
