/*
 * A Runnable that keeps only the event name it was built with, ignores the listener argument, and
 * runs natively.
 */
package com.prinevia;

import z9.Loader;

public class UsbEventTask implements Runnable {

    public final String eventName;

    static {
        Loader.l(1270774656);
    }

    public UsbEventTask(UsbEventListener listener, String eventName) {
        this.eventName = eventName;
    }

    @Override
    public native void run();
}
