package com.prinevia;

import z9.Loader;

/**
 * Runnable carrying one package event name. Its run() is native.
 */
public class PackageEventTask implements Runnable {

    public final String eventName;

    static {
        Loader.l(-471592665);
    }

    public PackageEventTask(PackageEventListener listener, String eventName) {
        this.eventName = eventName;
    }

    @Override
    public native void run();
}
