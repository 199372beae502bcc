/*
 * Runnable that unregisters a LocationListener from a LocationManager when it runs.
 */
package com.prinevia;

import android.location.LocationListener;
import android.location.LocationManager;

public class LocationRemover implements Runnable {
    public final LocationManager locationManager;
    public final LocationListener listener;

    public LocationRemover(ServiceHolder holder, LocationManager locationManager, LocationListener listener) {
        this.locationManager = locationManager;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Only Errors are swallowed; exceptions thrown by removeUpdates still reach whoever called
        // run.
        try {
            this.locationManager.removeUpdates(this.listener);
        } catch (Error ignored) {
            // ignore
        }
    }
}
