/*
 * Receives location updates, writes latitude and longitude into a shared JSONObject, then opens a
 * ConditionVariable so that a thread blocked on it can read them. The provider status callbacks do
 * nothing.
 */
package com.prinevia;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.ConditionVariable;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationUpdateListener implements LocationListener {
    public final JSONObject locationJson;
    public final ConditionVariable locationReady;

    public LocationUpdateListener(ServiceHolder serviceHolder, JSONObject locationJson, ConditionVariable locationReady) {
        this.locationJson = locationJson;
        this.locationReady = locationReady;
    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            // Both coordinates are put before open(), so a waiter is released only after both are
            // set. If put fails (JSONObject rejects NaN or infinite doubles), the condition stays
            // closed.
            locationJson.put("latitude", location.getLatitude());
            locationJson.put("longitude", location.getLongitude());
            locationReady.open();
        } catch (JSONException e) {
            return;
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
