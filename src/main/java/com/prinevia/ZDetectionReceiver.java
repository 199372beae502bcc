/*
 * A broadcast receiver tied to a ZDetectionService. Its native onReceive handles every intent
 * delivered to it. The static Loader.l call runs when the class is initialised.
 */
package com.prinevia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import z9.Loader;

public class ZDetectionReceiver extends BroadcastReceiver {

    static {
        Loader.l(275448999);
    }

    // Detection service
    public final ZDetectionService service;

    public ZDetectionReceiver(ZDetectionService service) {
        this.service = service;
    }

    @Override
    public native void onReceive(Context context, Intent intent);
}
