/*
 * Command that ignores its arguments and returns a Boolean telling whether the Wi-Fi network info
 * reports a connection.
 */
package com.prinevia;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONArray;

/**
 * Reports whether Wi-Fi is connected.
 *
 * @Note Requires ACCESS_NETWORK_STATE permission
 *
 */
public class WifiStatusHandler
implements JsonCommand {
    public final NetworkInfoHost contextHolder;

    public WifiStatusHandler(NetworkInfoHost contextHolder) {
        this.contextHolder = contextHolder;
    }

    // Return whether WiFi connection is active...
    @Override
    public Object execute(JSONArray arguments) {
        ConnectivityManager connectivityManager = (ConnectivityManager) contextHolder.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The result is used without a null check, so a device that reports no Wi-Fi network info
        // makes execute throw NullPointerException.
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        String statusMessage = "isWifiConnected: " +networkInfo.isConnected();
        // isConnected is read again here, and the value is returned boxed as a Boolean.
        return networkInfo.isConnected();
    }
}
