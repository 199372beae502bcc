/*
 * Concrete ThreatDetectorBase whose ThreatType accessor and b(Context) are both native, loaded by
 * its own static initializer.
 */
package com.prinevia;

import android.content.Context;

import com.prinevia.zdetection.api.v1.ThreatType;

import z9.Loader;

public class ThreatDetector extends ThreatDetectorBase {
    static {
        Loader.l(-2006167405);
    }

    @Override
    public native ThreatType a();

    @Override
    public native void b(Context context);
}
