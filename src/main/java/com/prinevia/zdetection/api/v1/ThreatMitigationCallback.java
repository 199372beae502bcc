/*
 * Callback invoked when a threat is mitigated, with the same provider row Uri and the threat.
 */
package com.prinevia.zdetection.api.v1;

import android.net.Uri;

public interface ThreatMitigationCallback {
    /**
     * Called when a threat has been mitigated; the Uri points at its row in the threat provider.
     */
    void onThreatMitigation(Uri uri, Threat threat);
}
