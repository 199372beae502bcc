/*
 * Builds a display name for the device from Build.MODEL, and from Build.MANUFACTURER when a
 * resource flag allows it, with the first letter of each word in upper case.
 */
package com.prinevia.zips.ui.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.prinevia.zips.base.FragmentUtils;

public class DeviceNameUtils {
    /**
     * @return the text with the first letter of each whitespace-separated word in upper case
     */
    protected static String capitalizeWords(final String str) {
        // Null or empty input gives "".
        if (TextUtils.isEmpty(str)) return "";

        final char[] buffer = str.toCharArray();
        boolean capitalizeNext = true;
        String phrase = "";
        for (final char c : buffer) {
            // A non-letter after whitespace, such as a digit, leaves capitalizeNext set, so "2nd
            // gen" becomes "2Nd Gen". Letters that are not capitalized keep their case.
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase += c;
        }
        return phrase;
    }

    /**
     * @return human-readable device name incl. manufacturer and model
     */
    public static String getDeviceName() {
        Context context = FragmentUtils.getContext();
        if (FeatureFlags.includeManufacturerInDeviceName(context)) {
            final String manufacturer = Build.MANUFACTURER;
            final String model = Build.MODEL;
            // When the model already starts with the manufacturer (a case-sensitive check), the
            // manufacturer is not repeated. Otherwise only the manufacturer is capitalized and the
            // model is appended unchanged: "acme" with "x1" gives "Acme x1".
            if (model.startsWith(manufacturer)) {
                return capitalizeWords(model);
            } else {
                return capitalizeWords(manufacturer) + " " + model;
            }
        }
        else {
            return capitalizeWords(Build.MODEL);
        }
    }
}
