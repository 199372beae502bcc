/*
 * JSON command that returns the device's DNS server addresses as a JSON array of strings, ignoring
 * its options. On API 23 and later it asks ConnectivityManager for the active network's link
 * properties and lists their DNS servers. If any step there yields null, or on older versions, it
 * falls back to the two DNS entries from Wi-Fi DHCP info, and returns an empty array when Wi-Fi is
 * unavailable.
 */
package com.prinevia;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.net.InetAddress;

import org.json.JSONArray;

public class DnsServerQuery implements com.prinevia.JsonCommand {
  public final com.prinevia.NetworkInfoHost contextHolder;

  public DnsServerQuery(com.prinevia.NetworkInfoHost context) {
    contextHolder = context;
  }

  @Override
  public Object execute(JSONArray opts) {
    JsonArgumentBase host = contextHolder;
    JSONArray servers;
    // getActiveNetwork exists only from API 23 on, hence the version check.
    if (Build.VERSION.SDK_INT >= 23) {
      ConnectivityManager connectivity = (ConnectivityManager) host.context.getSystemService("connectivity");
      if (connectivity != null) {
        Network activeNetwork = connectivity.getActiveNetwork();
        if (activeNetwork != null) {
          LinkProperties linkProperties = connectivity.getLinkProperties(activeNetwork);
          if (linkProperties != null) {
            servers = new JSONArray();
            for (InetAddress address : linkProperties.getDnsServers()) {
              servers.put(address.getHostAddress());
            }
            // Returns even when the list is empty, so the Wi-Fi fallback is skipped once link
            // properties exist.
            return servers;
          }
        }
      }
    }
    // Fall back to the DNS servers handed out by Wi-Fi DHCP
    WifiManager wifi = (WifiManager) host.context.getApplicationContext().getSystemService("wifi");
    if (wifi != null) {
      servers = new JSONArray();
      // dns1 and dns2 are int addresses converted by NetworkInfoHost.intToIpString, and both are
      // always added whatever their values.
      servers.put(NetworkInfoHost.intToIpString(wifi.getDhcpInfo().dns1));
      servers.put(NetworkInfoHost.intToIpString(wifi.getDhcpInfo().dns2));
    } else {
      servers = new JSONArray();
    }
    return servers;
  }
}
