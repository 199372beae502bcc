/*
 * Contract for a position service: choosing a provider, one-shot location requests, last known
 * fixes, enabled providers, whether location is on, and reverse geocoding to an address.
 */
package com.prinevia.position;

import android.content.Context;

import java.util.List;

public abstract class ZPositionManager {

    public abstract String getBestProvider();
    public abstract void requestLocation(PositionListener pos);
    public abstract ZPosition getLastKnownPosition(String provider);
    public abstract List<String> getProviders();
    public abstract boolean isLocationEnabled();

    /**
     * Get the positions address from reverse geocode
     */
    public abstract ZAddress getZAddress(Context context, ZPosition position);
}
