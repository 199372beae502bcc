/*
 * Returns the Wi-Fi DHCP gateway address as text, formatted by NetworkInfoHost.formatIpAddress
 * from DhcpInfo's integer field.
 */
package com.prinevia;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import org.json.JSONArray;

public class GatewayAddressReader implements JsonCommand {
    public final NetworkInfoHost host;

    @Override
    public Object execute(JSONArray args) {
        WifiManager wifi = (WifiManager) this.host.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // With no WifiManager the result is an empty string rather than an error.
        if (wifi != null) {
            DhcpInfo d = wifi.getDhcpInfo();
            String gateway = NetworkInfoHost.formatIpAddress(d.gateway);
            return gateway;
        } else return "";
    }

    public GatewayAddressReader(NetworkInfoHost host) {
        this.host = host;
    }
}
