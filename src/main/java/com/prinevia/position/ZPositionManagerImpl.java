/*
 * Implements the position service with the Android LocationManager taken from the context, and
 * with Geocoder for addresses. Fixes become ZPosition objects, and provider events are forwarded
 * to the caller's PositionListener. Platform failures are caught and turned into quiet defaults:
 * no callback, a null position or an empty address.
 */
package com.prinevia.position;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;

import java.util.HashMap;
import java.util.List;

public class ZPositionManagerImpl extends ZPositionManager {

    public HashMap<PositionListener, LocationListener> listeners = new HashMap<>();
    public LocationManager locationManager;

    public ZPositionManagerImpl(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public String getBestProvider() {
        // An empty Criteria sets no requirements; with enabledOnly true, the result is null when
        // no provider is enabled.
        return locationManager.getBestProvider(new Criteria(), true);
    }

    @Override
    public void requestLocation(final PositionListener positionListener) {

        LocationListener locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Built with the two-argument constructor, so time is -1 here, unlike
                // getLastKnownPosition, which copies the fix time.
                positionListener.onPositionChanged(new ZPosition(location.getLatitude(), location.getLongitude()));
            }

            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) {
                positionListener.onStatusChanged(s,i,bundle);
            }

            @Override
            public void onProviderEnabled(String s) {
                positionListener.onProviderEnabled(s);
            }

            @Override
            public void onProviderDisabled(String s) {
                positionListener.onProviderDisabled(s);
            }
        };

        // Request a location update
        try {
            // A null looper delivers the callback on the calling thread's looper. Any exception,
            // such as a SecurityException without location permission, is swallowed and the
            // listener is never called.
            locationManager.requestSingleUpdate(new Criteria(), locationListener, null);
        } catch (Exception e) {
        }
    }

    @Override
    public ZPosition getLastKnownPosition(String providerName) {

        ZPosition returnPosition = null;

        try {

            // An unknown provider name or a missing permission throws, and the method then returns
            // null, as it does when no fix is cached.
            Location location = locationManager.getLastKnownLocation(providerName);

            if (location != null) {

                returnPosition = new ZPosition(location.getLatitude(), location.getLongitude(), location.getTime());
            }
        } catch (Exception e) {
        }

        return returnPosition;
    }

    @Override
    public List<String> getProviders() {
        return locationManager.getProviders(true);
    }

    @Override
    public ZAddress getZAddress(Context context, ZPosition position) {

        ZAddress zAddress = null;

        Geocoder geocoder = new Geocoder(context);

        try {
            // Only the first match is used; this call may block on network I/O and throws
            // IOException when the service is unavailable.
            List<Address> addresses = geocoder.getFromLocation(position.getLatitude(), position.getLongitude(), 1);

            if ((addresses != null) && (addresses.size() > 0)) {

                zAddress = new ZAddress(addresses.get(0).getCountryName(), addresses.get(0).getAdminArea(),
                        addresses.get(0).getLocality());
            }

        } catch (Exception e) {
        }

        // The result is never null: a failed or empty lookup gives an address of three empty
        // strings.
        if (zAddress == null) {
            zAddress = new ZAddress();
        }

        return zAddress;
    }

    @Override
    public boolean isLocationEnabled() {

        boolean enabled = false;

        // API level 28 and up asks the platform directly. Older versions count location as on if
        // the network or GPS provider is enabled, checked in that order.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            enabled = locationManager.isLocationEnabled();
        } else {

            try {
                enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception e) {}

            if (!enabled) {

                try {
                    enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                } catch (Exception e) {}
            }
        }

        return enabled;
    }
}
