/*
 * Runnable that registers a location listener for one provider and, if registration throws an
 * Error, opens the shared ConditionVariable so that a thread waiting on it stops blocking.
 */
package com.prinevia;

import android.location.LocationListener;
import android.location.LocationManager;
import android.os.ConditionVariable;

import java.util.concurrent.TimeUnit;

public class LocationRequestTask implements Runnable {
    public final ConditionVariable timeoutSignal;
    public final LocationManager locationManager;
    public final String provider;
    public final LocationListener listener;

    public LocationRequestTask(ServiceHolder serviceHolder, LocationManager locationManager, String provider, LocationListener listener, ConditionVariable timeoutSignal) {
        this.locationManager = locationManager;
        this.provider = provider;
        this.listener = listener;
        this.timeoutSignal = timeoutSignal;
    }

    @Override
    public void run() {
        try {
            // Updates are requested at most every 10 minutes and after at least 500 metres of
            // movement. Only Error is caught here, so any Exception propagates out of run without
            // opening the signal.
            locationManager.requestLocationUpdates(this.provider,
                    TimeUnit.MINUTES.toMillis(10),
                    500,
                    this.listener);
        } catch (Error error) {
            timeoutSignal.open();
        }
    }
}
