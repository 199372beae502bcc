/*
 * Reports the end of one danger zone request: the zones found on success, or only the request type
 * on failure.
 */
package com.prinevia.zdetection.api.v1.dangerzone;

import java.util.List;

public interface DangerZoneRequestListener {
    /**
     * The kind of area a danger zone request covers.
     */
    enum DZ_REQUEST_TYPE {
        REGION, CURRENT, NEAR
    }

    void onRequestCompleted(DZ_REQUEST_TYPE type, List<WifiNetworkInfo> dangerZones);

    void onRequestFailed(DZ_REQUEST_TYPE type);
}
