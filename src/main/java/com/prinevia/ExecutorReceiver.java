/*
 * Broadcast receiver whose onReceive and a(Context, List<String>) are native, with an
 * ExecutorService and a pending counter as per-instance state. The constructor gets a values array
 * from one native call and passes it, with this, to a second native call that sets up the
 * instance.
 */
package com.prinevia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.ExecutorService;

import z9.Loader;

public class ExecutorReceiver extends BroadcastReceiver {
    public ExecutorService executor;
    public int pendingCount;

    static {
        Loader.l(2018367605);
    }

    private static native Object[] $z9$B9688ca3b();
    private static native void $z9$E9688ca3b(Object thisObj, Object values);

    public ExecutorReceiver() {
        Object[] objArr = $z9$B9688ca3b();
        $z9$E9688ca3b(this, objArr);
    }

    public native void a(Context context, List<String> packageNames);

    @Override
    public native void onReceive(Context context, Intent intent);
}
