/*
 * JsonArgumentBase subclass whose a overloads are all native. Its static initializer calls
 * Loader.l and then $z9$COI, once, when the class is first initialized. The instance method a is
 * synchronized, so calls on one instance never overlap.
 */
package com.prinevia;

import android.content.Context;

import z9.Loader;

public class NativeSecurityCore extends JsonArgumentBase {
    public static boolean initialized;

    private static native void $z9$COI();
    static {
        Loader.l(-561868654);
        $z9$COI();
    }

    public NativeSecurityCore(Context context) {
        super(context);
    }

    public static native boolean a(NativeSecurityCore core);
    public static native boolean a(NativeSecurityCore core, int apiLevel);
    public static native boolean a(NativeSecurityCore core, Context context, String fingerprint, String publicKey);

    public synchronized native void a();
}
