/*
 * Both lookups return null, so getDeviceId and shouldAttemptAutoLogin take their fallback paths.
 */
package com.prinevia.zips;

import android.content.Context;

public class NotificationPrefs {
    public static String getStoredDeviceId(Context context) {
        return null;
    }

    public static Boolean getStoredAutoLoginFlag() {
        return null;
    }
}
