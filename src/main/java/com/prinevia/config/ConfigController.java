/*
 * Keeps the two licence values in one private SharedPreferences file. The getters resolve the app
 * Context through ZDetectionInternal, while the setters take the Context they are given. Without a
 * Context the getters return null or "" and the writers do nothing. Writes use apply, so they
 * reach memory at once and disk later.
 */
package com.prinevia.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.prinevia.zdetection.internal.ZDetectionInternal;

/**
 * The licence of this installation: the licence JWT and the acceptor (cloud address) it was
 * accepted by, kept in the "license" preferences. A licence is stored only when the cloud has
 * accepted an activation with it (ZDetectionInternal records it then), so a fresh installation
 * has none.
 */
public class ConfigController {
    private static final String PREFS_NAME = "license";
    private static final String KEY_LICENSE_JWT = "license_jwt";
    private static final String KEY_ACCEPTOR = "acceptor";

    private static SharedPreferences getPrefs(Context context) {
        // Returns null for a null Context, so every caller can fall back instead of throwing.
        return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean hasLicense() {
        // A missing JWT and an empty stored JWT both count as no licence.
        return !TextUtils.isEmpty(getLicenseJWT());
    }

    /**
     * @return the accepted licence JWT, or null when there is none
     */
    public static String getLicenseJWT() {
        SharedPreferences prefs = getPrefs(ZDetectionInternal.getAppContext());
        return prefs == null ? null : prefs.getString(KEY_LICENSE_JWT, null);
    }

    /**
     * @return the acceptor the licence was accepted by, "" when there is none
     */
    public static String getAcceptor() {
        SharedPreferences prefs = getPrefs(ZDetectionInternal.getAppContext());
        return prefs == null ? "" : prefs.getString(KEY_ACCEPTOR, "");
    }

    /**
     * Records a licence the cloud has accepted.
     */
    public static void setAcceptedLicense(Context context, String licenseJwt, String acceptor) {
        SharedPreferences prefs = getPrefs(context);
        if (prefs != null) {
            // Both values go into one edit, so readers see both new values or neither.
            prefs.edit().putString(KEY_LICENSE_JWT, licenseJwt).putString(KEY_ACCEPTOR, acceptor).apply();
        }
    }

    public static void clearLicenseKey(Context context) {
        SharedPreferences prefs = getPrefs(context);
        if (prefs != null) {
            // clear removes every key in the "license" file, not only the JWT and acceptor.
            prefs.edit().clear().apply();
        }
    }
}
