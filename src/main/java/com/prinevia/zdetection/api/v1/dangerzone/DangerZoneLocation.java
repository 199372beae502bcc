/*
 * Latitude and longitude pair whose setup and getters run in native code. The constructor builds
 * an array from the coordinates in one native call, then passes that array with this object to a
 * second native call.
 */
package com.prinevia.zdetection.api.v1.dangerzone;

import z9.Loader;

public class DangerZoneLocation {

    public double latitude;
    public double longitude;

    static {
        Loader.l(1839347884);
    }

    public DangerZoneLocation(double latitude, double longitude) {
        Object[] location = $z9$B427c60e4(latitude, longitude);

        $z9$E427c60e4(this, location);
    }

    private static native void $z9$E427c60e4(Object thiz, Object nativeLocation);

    private static native Object[] $z9$B427c60e4(double latitude, double longitude);

    public native double getLongitude();

    public native double getLatitude();

}
