/*
 * Callbacks for receiving a new position and for changes to a location provider's status or
 * availability.
 */
package com.prinevia.position;

import android.os.Bundle;

public interface PositionListener {

    void onPositionChanged(ZPosition position);
    void onStatusChanged(String provider, int status, Bundle extras);

    void onProviderEnabled(String provider);
    void onProviderDisabled(String provider);

}
