/*
 * Runnable whose native run() has the NetworkChangeMonitor supplied at construction available in a
 * final field.
 */
package com.prinevia;

import z9.Loader;

public class ReconnectRunnable implements Runnable {
    public final NetworkChangeMonitor monitor;

    static {
        Loader.l(491016179);
    }

    public ReconnectRunnable(NetworkChangeMonitor monitor) {
        this.monitor = monitor;
    }

    @Override // java.lang.Runnable
    public native void run();
}
