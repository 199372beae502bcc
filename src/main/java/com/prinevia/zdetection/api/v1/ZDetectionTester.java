/*
 * Native test hooks whose methods take either a ZSimulatedAttack or a ThreatType. It also has a
 * static varargs logger and a boolean-returning cleanup that takes a Context.
 */
package com.prinevia.zdetection.api.v1;

import android.content.Context;

import z9.Loader;

public class ZDetectionTester {
    public static String TAG;

    private static native void $z9$COI();

    /**
     * logArgs arrives as an Object[]: info("a") passes an empty array, and info("%s", x) passes a
     * one-element array.
     */
    public static native void info(String logString, Object... logArgs);

    public native boolean removeAllSimulatedThreats(Context context);

    public native void testARPMITMThreat(ZSimulatedAttack simulatedAttack);

    public native void testARPScanThreat(ZSimulatedAttack simulatedAttack);

    public native void testICMPRedirectThreat(ZSimulatedAttack simulatedAttack);

    public native void testProxyChangeThreat(ZSimulatedAttack simulatedAttack);

    public native void testRogueAccessPointThreat(ZSimulatedAttack simulatedAttack);

    public native void testSSLStripThreat(ZSimulatedAttack simulatedAttack);

    public native void testThreatWithThreatType(ThreatType threatType);

    private native void testThreat(ThreatType threatType);

    static {
        Loader.l(1394631998);
        // This runs once during class initialization, after Loader.l, so it completes before any
        // method here can be called. TAG has no Java initializer.
        $z9$COI();
    }

}
