/*
 * A DetectionStateCallback, so it can be registered through ZDetection.addDetectionStateCallback.
 * It captures a reset flag, a Context and a string at construction, then runs the two-step native
 * setup. The native onStateChanged receives both the previous and the new DetectionState.
 */
package com.prinevia.zdetection.api.v1;

import android.content.Context;

import z9.Loader;

public class ZDetectionClosure3 implements DetectionStateCallback {
    public final boolean forceReset;
    public final Context context;
    public final String acceptorBeforeLogout;

    static {
        Loader.l(-1101436026);
    }

    private static native Object[] $z9$Bed090b1a(boolean forceReset, String acceptorBeforeLogout, Context context);

    private static native void $z9$Eed090b1a(Object target, Object state);

    public ZDetectionClosure3(boolean forceReset, String acceptorBeforeLogout, Context context) {
        this.forceReset = forceReset;
        this.context = context;
        this.acceptorBeforeLogout = acceptorBeforeLogout;
        // The native call takes its arguments in constructor order, with the string second, not in
        // the order the fields are declared.
        Object[] state = $z9$Bed090b1a(forceReset, acceptorBeforeLogout, context);
        $z9$Eed090b1a(this, state);
    }

    @Override
    public native void onStateChanged(DetectionState previousState, DetectionState newState);
}
