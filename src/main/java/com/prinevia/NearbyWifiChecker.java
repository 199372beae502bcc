package com.prinevia;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.prinevia.zlog.ZLog;

import org.json.JSONArray;

/**
 * Command that reports whether a network with a given name or BSSID shows up in the current Wi-Fi
 * scan results.
 */
public class NearbyWifiChecker implements JsonCommand {
  public final NetworkInfoHost environment;

  public NearbyWifiChecker(NetworkInfoHost em) {
    environment = em;
  }

  /**
   * Method to determine if a network with a certain SSID or a certain BSSID is nearby. ARGUMENTS:
   * ssid - A name of the network. Optional. (In JSONArray else null) bssid - A BSSID of the remote
   * network. Optional. (In JSONArray else null) RETURNS: true if a network in the list matches.
   */
  @Override
  public Object execute(JSONArray argument) {
    // Either argument may be null, which turns that criterion off. A match on either one is
    // enough. With both null, or with an empty scan list, the result is false.
    final String ssid;
    final String bssid;
    boolean found = false;
    NetworkInfoHost em = environment;
    ssid = em.optString(argument, 0);
    bssid = em.optString(argument, 1);
    // Looked up through the application context. If the manager is missing, the command throws.
    final WifiManager wifiManager = (WifiManager) em.context.getApplicationContext().getSystemService("wifi");
    if (wifiManager == null) {
      throw new java.lang.RuntimeException("No WifiManager");
    }
    // Without scan permission the results are never read and the answer is false.
    if (em.hasScanPermission()) {
      for (ScanResult result : wifiManager.getScanResults()) {
        if ((ssid != null && ssid.equals(result.SSID))
            || (bssid != null && bssid.equals(result.BSSID))) {
          found = true;
          break;
        }
      }
      if (!found) {
        ZLog.i("dd", "nearbyWifi no match for ssid:" + ssid + " bssid:" + bssid);
      }
    } else {
      ZLog.i("dd", "no wifi scan permissions");
    }
    return Boolean.valueOf(found);
  }
}
