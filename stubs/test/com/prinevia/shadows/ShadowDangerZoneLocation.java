// Stand-in for the native state of DangerZoneLocation (libz9) in tests: the location keeps the latitude and longitude
// it is made with, in its public fields, and its getters answer them.
package com.prinevia.shadows;

import com.prinevia.zdetection.api.v1.dangerzone.DangerZoneLocation;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(DangerZoneLocation.class)
public class ShadowDangerZoneLocation {

    @RealObject
    private DangerZoneLocation location;

    @Implementation
    protected static Object[] $z9$B427c60e4(double latitude, double longitude) {
        return new Object[]{latitude, longitude};
    }

    @Implementation
    protected static void $z9$E427c60e4(Object thiz, Object nativeLocation) {
        Object[] state = (Object[]) nativeLocation;
        ((DangerZoneLocation) thiz).latitude = (Double) state[0];
        ((DangerZoneLocation) thiz).longitude = (Double) state[1];
    }

    @Implementation
    protected double getLatitude() {
        return location.latitude;
    }

    @Implementation
    protected double getLongitude() {
        return location.longitude;
    }
}
