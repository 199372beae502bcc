/*
 * A Runnable that keeps only the event name it was built with, ignores the listener argument, and
 * runs natively.
 */
package com.prinevia;

import z9.Loader;

public class VpnEventTask implements Runnable {

    public final String eventName;

    static {
        Loader.l(-371228503);
    }

    public VpnEventTask(VpnEventListener listener, String eventName) {
        this.eventName = eventName;
    }

    @Override
    public native void run();
}
