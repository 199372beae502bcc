package com.prinevia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import z9.Loader;

/**
 * Broadcast receiver whose onReceive and static a method are native; the static initializer calls
 * Loader.l with a fixed argument when the class loads.
 */
public class ActionReceiver extends BroadcastReceiver {

    static {
        Loader.l(-1989841329);
    }

    public static native void a(ActionReceiver receiver, Context context, Intent intent);

    @Override
    public native void onReceive(Context context, Intent intent);
}
