// Stand-in for Google Play services' map behind SupportMapFragment.getMapAsync in tests (Play services can't run here:
// the real call never answers): sets up the map factories as MapsInitializer does and hands the callback, on the main
// thread, the fragment's one GoogleMap over StandInGoogleMap (no tiles drawn).
package com.prinevia.shadows;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(SupportMapFragment.class)
public class ShadowSupportMapFragment {

    @RealObject
    private SupportMapFragment fragment;

    private StandInGoogleMap map;

    @Implementation
    protected void getMapAsync(OnMapReadyCallback callback) {
        StandInGoogleMap.initializeFactories();
        if (map == null) {
            // Before the fragment has a view, requireView throws IllegalStateException here, where
            // Play services would hold the callback until the map exists.
            map = new StandInGoogleMap(fragment.requireView());
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map.getGoogleMap()));
    }

    /** The map handed out (null before the first getMapAsync). */
    public StandInGoogleMap getMap() {
        return map;
    }
}
