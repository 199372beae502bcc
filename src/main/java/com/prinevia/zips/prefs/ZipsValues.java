/*
 * Static helpers read and write long and string values in one private SharedPreferences file named
 * "zips_values", reached through the ZipsApp singleton, so every call depends on
 * ZipsApp.getInstance() returning a live instance.
 */
package com.prinevia.zips.prefs;

import android.content.Context;

import com.prinevia.zips.ZipsApp;

public class ZipsValues
{
	public static long getLong(String key, long def)
	{
		return ZipsApp.getInstance()
			.getSharedPreferences("zips_values", Context.MODE_PRIVATE)
			.getLong(key, def);
	}

	/**
	 * A missing key yields an empty string rather than null.
	 */
	public static String getString(String key)
	{
		return ZipsApp.getInstance()
			.getSharedPreferences("zips_values", Context.MODE_PRIVATE)
			.getString(key, "");
	}

	public static void putLong(String key, long value)
	{
		// apply() persists in the background, but the new value is visible to the getters here
		// straight away.
		ZipsApp.getInstance()
			.getSharedPreferences("zips_values", Context.MODE_PRIVATE)
			.edit()
			.putLong(key, value)
			.apply();
	}

	public static void putString(String key, String value)
	{
		ZipsApp.getInstance()
			.getSharedPreferences("zips_values", Context.MODE_PRIVATE)
			.edit()
			.putString(key, value)
			.apply();
	}
}
