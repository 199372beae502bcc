/*
 * Runnable that keeps the NetworkChangeMonitor passed at construction in a final field for its
 * native run() to use.
 */
package com.prinevia;

import z9.Loader;

public class RecheckRunnable implements Runnable {
    public final NetworkChangeMonitor monitor;

    static {
        Loader.l(-1001833966);
    }

    public RecheckRunnable(NetworkChangeMonitor monitor) {
        this.monitor = monitor;
    }

    @Override // java.lang.Runnable
    public native void run();
}
