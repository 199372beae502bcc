/*
 * Callback invoked once per detected threat, with its provider row Uri and the threat.
 */
package com.prinevia.zdetection.api.v1;

import android.net.Uri;

public interface ThreatCallback {
    /**
     * Called for each detected threat; the Uri points at its row in the threat provider.
     */
    void onThreat(Uri uri, Threat threat);
}
