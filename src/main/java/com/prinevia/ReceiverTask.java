/*
 * Runnable that pairs an ExecutorReceiver with the Context and Intent of one broadcast; its run
 * method is native, from the library that the static initializer loads.
 */
package com.prinevia;

import android.content.Context;
import android.content.Intent;

import z9.Loader;

public class ReceiverTask implements Runnable {
    public final Intent intent;
    public final Context context;
    public final ExecutorReceiver receiver;

    static {
        Loader.l(50378526);
    }

    private static native Object[] $z9$Ba8786567(ExecutorReceiver handler, Context context, Intent intent);
    private static native void $z9$Ea8786567(Object thisObj, Object values);

    public ReceiverTask(ExecutorReceiver receiver, Context context, Intent intent) {
        // The three fields are assigned before the native calls, so they are already set when the
        // native setup for this instance runs.
        this.context = context;
        this.intent = intent;
        this.receiver = receiver;
        Object[] values = $z9$Ba8786567(receiver, context, intent);
        $z9$Ea8786567(this, values);
    }

    @Override
    public native void run();
}
