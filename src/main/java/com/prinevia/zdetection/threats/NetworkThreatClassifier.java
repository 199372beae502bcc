/*
 * Holds a Context, a calculated flag and the NetworkThreatClassification result, and calculate and
 * getClassification run in native code over them. Native code fills the fields at construction,
 * after the static block has called Loader.l and then $z9$COI.
 */
package com.prinevia.zdetection.threats;

import android.content.Context;

import z9.Loader;

public class NetworkThreatClassifier {

    public static String TAG;

    public static native void info(String message, Object... a);
    public Context context;
    public NetworkThreatClassification networkThreatClassification;
    public boolean calculated;

    static {
        Loader.l(1879548583);
        $z9$COI();
    }

    private static native Object[] $z9$B1f4dfea4(Context p0);

    private static native void $z9$COI();

    private static native void $z9$E1f4dfea4(Object p0, Object p1);

    public NetworkThreatClassifier(Context context) {
        // Native code builds the initial field values and applies them to this instance.
        Object[] os = $z9$B1f4dfea4(context);
        $z9$E1f4dfea4(this, os);
    }

    public native NetworkThreatClassification getClassification();
    public native void calculate();
}
