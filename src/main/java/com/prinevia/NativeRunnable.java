/*
 * Runs native code as a Runnable and keeps the given ZDetectionService in a public field.
 */
package com.prinevia;

import z9.Loader;

public class NativeRunnable implements Runnable {
    static {
        Loader.l(-634609254);
    }

    public final ZDetectionService target;

    public NativeRunnable(ZDetectionService target) {
        this.target = target;
    }

    @Override
    public native void run();
}
