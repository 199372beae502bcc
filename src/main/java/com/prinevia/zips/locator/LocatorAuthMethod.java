/*
 * Holds one authentication method from a locator response: its raw type string, its name and a map
 * of string parameters filled in by LocatorResponse.
 */
package com.prinevia.zips.locator;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class LocatorAuthMethod {

    public enum LocatorAuthType {
        PING_IDENTITY,
        OKTA_IDENTITY,
        USER_PASS;

        /**
         * Any unrecognised value, null included, maps to USER_PASS, so a new server type silently
         * falls back to username and password.
         */
        public static LocatorAuthType fromString(String string) {
            if (TextUtils.equals(string, "PING_IDENTITY")) return PING_IDENTITY;
            if (TextUtils.equals(string, "OKTA_IDENTITY")) return OKTA_IDENTITY;
            return USER_PASS;
        }

        public String toString() {
            if (this == PING_IDENTITY) return "PING_IDENTITY";
            if (this == OKTA_IDENTITY) return "OKTA_IDENTITY";
            return "USER_PASS";
        }

    }

    LocatorAuthMethod(String type, String name) {
        authType = type;
        this.name = name;
    }

    /**
     * Keys are unique, so putting the same key twice keeps only the last value.
     */
    private HashMap<String,String> params = new HashMap<>();
    private String authType;
    private String name;

    public String getParam(String key) {
        return params.get(key);
    }
    /**
     * Parsed on every call, so an unknown stored type reads as USER_PASS while toString still
     * shows the raw string.
     */
    public LocatorAuthType getAuthType() { return LocatorAuthType.fromString(authType); }
    void putParam(String key, String value) { params.put(key, value); }

    @Override
    public String toString() {
        // For example "LocatorAuthMethod: name=Corp type=OKTA_IDENTITY" followed by " key/value"
        // pairs in HashMap order, which is unspecified.
        String output = "LocatorAuthMethod: name=" + name + " type=" + authType;
        for (Map.Entry<String,String> entry : params.entrySet()) {
            output += (" " + entry.getKey() + "/" + entry.getValue());
        }
        return output;
    }
}
