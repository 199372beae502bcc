/*
 * Keeps the given context together with a WifiManager taken from the application context, so the
 * manager is not bound to a shorter-lived context.
 */
package com.prinevia;

import android.content.Context;
import android.net.wifi.WifiManager;

public class WifiHolder {
    // MARK: variables
    public final Context context;
    public final WifiManager wifiManager;

    public WifiHolder(Context context) {
        this.context = context;
        this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}
