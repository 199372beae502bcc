/*
 * Handler bound to the given Looper, so the native handleMessage always runs on that looper's
 * thread. It also holds its owning NativeMessenger.
 */
package com.prinevia;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import z9.Loader;

public class NativeMessageHandler extends Handler {
    public final NativeMessenger owner;

    public NativeMessageHandler(NativeMessenger owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public native void handleMessage(Message message);
    static { Loader.l(-1161027650); }
}
