/*
 * Pairs an Android Context with an AppThreatClassification result and a calculated flag. calculate
 * and getClassification run in native code over that shared state, and native code fills the
 * fields at construction.
 */
package com.prinevia.zdetection.threats;

import android.content.Context;

import z9.Loader;

public class AppThreatClassifier {
    public static String TAG;
    public Context context;
    public AppThreatClassification appThreatClassification;
    /**
     * The flag is public and not final, so any caller can change it between calculate and
     * getClassification.
     */
    public boolean calculated;

    static {
        Loader.l(345785977);
        $z9$COI();
    }

    private static native Object[] $z9$Bbc025597(Context p0);

    private static native void $z9$COI();

    private static native void $z9$Ebc025597(Object p0, Object p1);

    public AppThreatClassifier(Context context) {
        // Native code builds the initial field values and applies them to this instance.
        Object[] os = $z9$Bbc025597(context);
        $z9$Ebc025597(this, os);
    }

    public native AppThreatClassification getClassification();
    public native void calculate();

    public static native void info(String message, Object... a);
}
