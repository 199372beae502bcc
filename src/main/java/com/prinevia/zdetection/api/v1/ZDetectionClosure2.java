/*
 * A Runnable holding the Context and DeviceCheckCallback pair that ZDetection.checkDeviceIntegrity
 * accepts. It stores both, then runs the two-step native setup, and run() is native.
 */
package com.prinevia.zdetection.api.v1;

import android.content.Context;

import z9.Loader;

public class ZDetectionClosure2 implements Runnable {

    public final Context appContext;
    public final DeviceCheckCallback callback;

    static {
        Loader.l(-76794844);
    }

    private static native Object[] $z9$Bf11fcc95(Context appContext, DeviceCheckCallback callback);

    private static native void $z9$Ef11fcc95(Object target, Object state);

    public ZDetectionClosure2(Context appContext, DeviceCheckCallback callback) {
        this.appContext = appContext;
        this.callback = callback;
        Object[] state = $z9$Bf11fcc95(appContext, callback);
        $z9$Ef11fcc95(this, state);
    }

    @Override
    public native void run();
}
