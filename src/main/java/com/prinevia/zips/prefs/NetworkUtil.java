/*
 * Reports whether Wi-Fi is connected by asking the system connectivity service for the Wi-Fi
 * network info, and returns false when either the service or that info is unavailable.
 */
package com.prinevia.zips.prefs;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil
{
	public static boolean isWifiConnected(Context ctx)
	{
		ConnectivityManager manager = (ConnectivityManager) ctx.getApplicationContext()
			.getSystemService(
				Context.CONNECTIVITY_SERVICE);

		if(manager != null)
		{
			NetworkInfo wifiNetworkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			// Devices without Wi-Fi report no network info for this type
			if(wifiNetworkInfo != null && wifiNetworkInfo.isConnected())
				return true;
		}

		return false;
	}
}
