/*
 * Threat categories, each with a localized label; several categories share one label string.
 */
package com.prinevia.zdetection.api.v1.enums;

import android.content.Context;

import com.prinevia.zdetection.R;

public enum ThreatCategory {
    UNSUPPORTED, UNKNOWN, DEVICE, NETWORK, APPLICATION;

    /**
     * Without a Context this returns name(). DEVICE and APPLICATION share the device label, and
     * UNSUPPORTED and UNKNOWN both get the unknown label.
     */
    public String getLabel(Context context) {
        if (context == null) {
            return this.name();
        }

        return context.getString(this == NETWORK ? R.string.threat_category_network : this == DEVICE || this == APPLICATION ? R.string.threat_category_device : R.string.threat_category_unknown);
    }
}
