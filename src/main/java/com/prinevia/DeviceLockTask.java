/*
 * A Runnable that keeps its listener and event name; the constructor passes both to a native
 * static method, then hands that array and this instance to another native method, and run is
 * native.
 */
package com.prinevia;

import z9.Loader;

public class DeviceLockTask implements Runnable {
    public final DeviceLockListener listener;
    public final String eventName;

    static {
        Loader.l(1106595550);
    }

    private static native Object[] $z9$Bdedf9f92(DeviceLockListener listener, String eventName);

    private static native void $z9$Ededf9f92(Object instance, Object state);

    public DeviceLockTask(DeviceLockListener listener, String eventName) {
        this.listener = listener;
        this.eventName = eventName;
        Object[] state = $z9$Bdedf9f92(listener, eventName);
        $z9$Ededf9f92(this, state);
    }

    @Override
    public native void run();
}
