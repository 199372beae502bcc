/*
 * Requests danger zones between a north and a south location, reporting to a listener.
 */
package com.prinevia.zdetection.api.v1.dangerzone;

public interface DangerZoneController {
    void requestDangerZones(DangerZoneLocation north, DangerZoneLocation south, DangerZoneRequestListener listener);
}
