/*
 * Holds a Context, a calculated flag and the HostThreatClassification result. calculate, the
 * private calculateNonCollectThreats, the rule check by class name and getClassification all run
 * in native code over these fields.
 */
package com.prinevia.zdetection.threats;

import android.content.Context;

import z9.Loader;

public class HostThreatClassifier {
    public static String TAG;
    public Context context;
    public boolean calculated;
    public HostThreatClassification hostThreatClassification;

    static {
        Loader.l(-1978158264);
        $z9$COI();
    }

    private static native Object[] $z9$Bf49f59a4(Context p0);

    private static native void $z9$COI();

    private static native void $z9$Ef49f59a4(Object p0, Object p1);

    public HostThreatClassifier(Context context) {
        // Native code builds the initial field values and applies them to this instance.
        Object[] os = $z9$Bf49f59a4(context);
        $z9$Ef49f59a4(this, os);
    }

    public native void calculate();

    /**
     * Takes a rule's class name as a String and answers with a boolean.
     */
    public native boolean checkDDRule(final String ddRuleClassName);

    private native void calculateNonCollectThreats();

    /**
     * @return a classified collection of host threats.
     */
    public native HostThreatClassification getClassification();

    public static native void info(String message, Object... a);
}
