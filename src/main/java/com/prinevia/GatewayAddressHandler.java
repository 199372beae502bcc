/*
 * Answers a JSON command with the default gateway address as a string, ignoring the parameters. On
 * API 23 and later it walks the routes in the active network's link properties and returns the
 * host address of the first default route that has a gateway. If a lookup step gives null, no such
 * route exists, or the API level is older, it falls back to the Wi-Fi DHCP gateway, formatted by
 * NetworkInfoHost.intToIpString. When no Wi-Fi manager is available the result is an empty string.
 */
package com.prinevia;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.RouteInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import org.json.JSONArray;

public class GatewayAddressHandler implements JsonCommand {

    public final NetworkInfoHost context;

    public GatewayAddressHandler(NetworkInfoHost context) {
        this.context = context;
    }

    @Override
    public Object execute(JSONArray innerParams) {
        String gateway;
        // getActiveNetwork needs API 23, hence the version check.
        if (Build.VERSION.SDK_INT >= 23) {
            ConnectivityManager connectivityManager = (ConnectivityManager) this.context.context.getSystemService("connectivity");
            if (connectivityManager != null) {
                Network activeNetwork = connectivityManager.getActiveNetwork();
                if (activeNetwork != null) {
                    String str = "[GATEWAY] got active network " + activeNetwork;

                    LinkProperties linkProperties = connectivityManager.getLinkProperties(activeNetwork);
                    if (linkProperties != null) {
                        String str2 = "[GATEWAY] got link properties " + linkProperties;

                        for (RouteInfo routeInfo : linkProperties.getRoutes()) {
                            String str3 = "[GATEWAY] got route interface " + routeInfo.getInterface() + " "
                                    + (routeInfo.getGateway() != null ? routeInfo.getGateway().getHostAddress() : null);
                            // A default route without a gateway is skipped, so the loop goes on to
                            // later routes.
                            if (routeInfo.isDefaultRoute() && routeInfo.getGateway() != null) {
                                String str4 = "[GATEWAY]  --> is default = " + routeInfo.getGateway().getHostAddress();
                                return routeInfo.getGateway().getHostAddress();
                            }
                        }
                    }
                }
            }
        }
        // No default route found: fall back to the Wi-Fi DHCP gateway.
        NetworkInfoHost networkInfoHost = this.context;
        WifiManager wifiManager = (WifiManager) networkInfoHost.context.getApplicationContext().getSystemService("wifi");
        if (wifiManager != null) {
            gateway = NetworkInfoHost.intToIpString(wifiManager.getDhcpInfo().gateway);
        } else {
            gateway = "";
        }
        return gateway;
    }
}
