/*
 * Stores named URLs in the private zdetection_urls preferences of the app context; getUrl reads
 * them back and setUrl writes them.
 */
package com.prinevia;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.prinevia.zdetection.api.v1.enums.ZLogLevel;
import com.prinevia.zdetection.internal.ZDetectionInternal;

public class UrlConfig {
    public static String getUrl(String key) {
        SharedPreferences prefs = ZDetectionInternal.getAppContext().getSharedPreferences("zdetection_urls", Context.MODE_PRIVATE);
        // A key that was never set yields an empty string.
        return prefs.getString(key, "");
    }

    public static void setUrl(String key, String value) {
        if (!TextUtils.isEmpty(value) && value.charAt(0) == '/') {
            String base = ZDetectionInternal.getAcceptor(ZDetectionInternal.getAppContext());
            if (base.endsWith("/")) base = base.substring(0, base.length() - 1);
            value = base + value;
        }
        final String msg = "setUrl: " + key + " value:" + value;
        // A value not starting with http is still stored and only logged as a warning; null skips
        // both checks, and putString with null removes the key.
        if (value != null && !value.startsWith("http")) {
            ZDetectionInternal.logEvent(ZLogLevel.WARNING, "Invalid URL for " + key + ": " + value);
        }
        SharedPreferences prefs = ZDetectionInternal.getAppContext().getSharedPreferences("zdetection_urls", Context.MODE_PRIVATE);
        prefs.edit().putString(key, value).apply();
    }
}
