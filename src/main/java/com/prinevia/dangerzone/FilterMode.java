/*
 * Three filter levels with lowercase string forms for storage; fromString turns those strings back
 * into levels.
 */
package com.prinevia.dangerzone;

import android.text.TextUtils;

public enum FilterMode {

    NORMAL,
    HIGH,
    PARANOID;

    public static FilterMode fromString(String mode) {
        if (TextUtils.equals(mode, PARANOID.toString())) {
            return PARANOID;
        }

        if (TextUtils.equals(mode, HIGH.toString())) {
            return HIGH;
        }

        if (TextUtils.equals(mode, NORMAL.toString())) {
            return NORMAL;
        }

        // Matching is exact and case-sensitive, so null, "PARANOID" or any other text falls back
        // to NORMAL.
        return NORMAL;
    }

    @Override
    public String toString() {
        if (this == NORMAL) {
            return "normal";
        } else if (this == HIGH) {
            return "high";
        } else if (this == PARANOID) {
            return "paranoid";
        }

        return "";
    }
}
