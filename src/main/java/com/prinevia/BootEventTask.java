/*
 * A Runnable that keeps its listener and event name; the constructor passes both to a native
 * static method, then hands the returned array and this instance to another native method, and run
 * is native.
 */
package com.prinevia;

import z9.Loader;

public class BootEventTask implements Runnable {
    public final BootEventListener listener;
    public final String eventName;

    static {
        Loader.l(1375564525);
    }

    private static native Object[] $z9$B13c5de94(BootEventListener listener, String eventName);

    private static native void $z9$E13c5de94(Object instance, Object state);

    public BootEventTask(BootEventListener listener, String eventName) {
        this.eventName = eventName;
        this.listener = listener;
        Object[] state = $z9$B13c5de94(listener, eventName);
        $z9$E13c5de94(this, state);
    }

    @Override
    public native void run();
}
