/*
 * Runnable that carries a receiver, a context and an intent. The constructor stores all three,
 * then passes itself and the result of a native call on the same arguments to a second native
 * method; run is native.
 */
package com.prinevia;

import android.content.Context;
import android.content.Intent;

import z9.Loader;

public class ReceiveTask implements Runnable {
    public final Intent intent;
    public final ActionReceiver receiver;
    public final Context context;

    static {
        Loader.l(-1411899849);
    }

    private native static Object[] $z9$B1067a9c7(ActionReceiver receiver, Context context, Intent intent);
    private native static void $z9$E1067a9c7(Object target, Object fields);

    public ReceiveTask(ActionReceiver receiver, Context context, Intent intent) {
        this.intent = intent;
        this.receiver = receiver;
        this.context = context;
        $z9$E1067a9c7(this, $z9$B1067a9c7(receiver, context, intent));
    }

    @Override
    public native void run();
}
