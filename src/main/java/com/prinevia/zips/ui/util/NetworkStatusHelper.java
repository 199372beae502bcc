/*
 * Turns the current Wi-Fi BSSID, IP address and SSID into display text. When a value is empty or a
 * known placeholder, it substitutes a message that reflects the connectivity state instead.
 * Connectivity is read from ConnectivityManager by network type, and any exception is treated as
 * not connected.
 */
package com.prinevia.zips.ui.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.assacnetworks.zips.R;
import com.prinevia.zdetection.WifiHelper;
import com.prinevia.zips.base.FragmentUtils;

public class NetworkStatusHelper {

  public static String getBssidOrFallback() {
    String bssid = WifiHelper.getCurrentBSSID(FragmentUtils.getContext());
    if (TextUtils.isEmpty(bssid)) {
      bssid = getNoConnectionText();
    }
    return bssid;
  }

  public static String getIpOrFallback() {
    String ip = WifiHelper.getCurrentIp(FragmentUtils.getContext());

    if (TextUtils.isEmpty(ip) || TextUtils.equals("0.0.0.0", ip)) {
      ip = getNoConnectionText();
    }
    return ip;
  }

  public static String getSsidOrFallback() {
    String cleanSsid = WifiHelper.getCurrentSSID(FragmentUtils.getContext());
    if (!TextUtils.isEmpty(cleanSsid)) {
      // Surrounding quotes are stripped first, so "\"Home\"" becomes Home before the placeholder
      // checks.
      cleanSsid = cleanSsid.replace("\"", "");
    }

    // "<unknown ssid>" and "0x" are treated like an empty SSID and replaced with the fallback
    // text.
    if (TextUtils.isEmpty(cleanSsid) || TextUtils.equals("<unknown ssid>", cleanSsid) || TextUtils.equals("0x", cleanSsid)) {
      cleanSsid = getNoConnectionText();
    }

    return cleanSsid;
  }

  /**
   * Mobile is checked before Wi-Fi. With mobile data on, the text says there is no Wi-Fi
   * connection, even if Wi-Fi is also up. With only Wi-Fi up but the value missing, it says
   * unknown. With neither, it says there is no connectivity.
   */
  public static String getNoConnectionText() {
    String connectionText;
    if (isMobileConnected()) {
      connectionText = FragmentUtils.getContext().getString(R.string.no_wifi_connection);
    } else if (isWifiConnected()) {
      connectionText = FragmentUtils.getContext().getString(R.string.unknown);
    } else {
      connectionText = FragmentUtils.getContext().getString(R.string.no_connectivity);
    }

    return connectionText;
  }

  /**
   * Any exception, including a null NetworkInfo for the Wi-Fi type, leaves the result false.
   * isConnectedOrConnecting also counts a connection still being set up.
   */
  public static boolean isWifiConnected() {
    boolean isWifiConnected = false;
    try {
      final ConnectivityManager connMgr = (ConnectivityManager) FragmentUtils.getContext()
          .getSystemService(Context.CONNECTIVITY_SERVICE);
      final NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
      isWifiConnected = networkInfo.isConnectedOrConnecting();
    } catch (Exception e) {
    }

    return isWifiConnected;
  }

  public static boolean isNetworkConnected() {
    return isMobileConnected() || isWifiConnected();
  }

	/**
	 * Same check as isWifiConnected for the mobile network type, returning false on any exception.
	 */
	public static boolean isMobileConnected() {
		try {
			ConnectivityManager connMgr = (ConnectivityManager) FragmentUtils.getContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			return networkInfo.isConnectedOrConnecting();
		} catch (Exception e) {
			String msg = "\tException: " + e;
			return false;
		}
	}
}
