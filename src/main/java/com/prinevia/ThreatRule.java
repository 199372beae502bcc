package com.prinevia;

import android.content.Context;

import com.prinevia.zdetection.api.v1.ThreatType;

import z9.Loader;

/**
 * ThreatDetectorBase whose a() returns the native getThreatType and whose b(context) calls the
 * native start.
 */
public class ThreatRule extends ThreatDetectorBase {
    static {
        Loader.l(-1657973319);
    }

    public native ThreatType getThreatType();

    public native void start(Context context);

    @Override
    public ThreatType a() {
        return getThreatType();
    }

    @Override
    public void b(Context context) {
        start(context);
    }
}
