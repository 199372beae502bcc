/*
 * Holds a latitude and longitude in degrees and an optional fix time. distanceTo passes both
 * points to the static vincentyDistance. That method iterates Vincenty's inverse formula on the
 * WGS-84 ellipsoid and returns the length in meters as a float wrapped in a Distance holder.
 */
package com.prinevia.position;

/**
 * A geographic position with latitude, longitude and the time of the fix.
 */
public class ZPosition {

    public double latitude;
    public double longitude;
    public long time;

    public ZPosition(double latitude, double longitude) {
        // A time of -1 marks a position with no known fix time.
        this(latitude, longitude, -1);
    }

    public ZPosition(double latitude, double longitude, long time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
    }

    /**
     * Distance in meters between two points on the WGS-84 ellipsoid, using Vincenty's inverse formula.
     */
    public static Distance vincentyDistance(double lat1, double lon1, double lat2, double lon2) {
        double semiMinorAxisMeters = 6356752.3142;                      // b: length of semi-minor axis (in meters)
        double flatteningFactor = 0.0033528106718309896;                // f = (a - b) / a
        double oneMinusFlattening = 0.996647189328169;                  // 1 - f
        double secondEccentricitySquared = 0.006739496756586903;        // (a^2 - b^2) / b^2
        double degreesToRadians = Math.PI/180.0;                        // for ONE degree

        double deltaLambda = lon2 * degreesToRadians - lon1 * degreesToRadians;   // difference in longitude (in radians)

        // U1 and U2 are the reduced latitudes
        double reducedLat1 = Math.atan(Math.tan(lat1 * degreesToRadians) * oneMinusFlattening);
        double reducedLat2 = Math.atan(Math.tan(lat2 * degreesToRadians) * oneMinusFlattening);
        double cosU1 = Math.cos(reducedLat1);
        double cosU2 = Math.cos(reducedLat2);
        double sinU1 = Math.sin(reducedLat1);
        double sinU2 = Math.sin(reducedLat2);
        double cosU1CosU2 = cosU1 * cosU2;
        double sinU1SinU2 = sinU1 * sinU2;

        double lambda = deltaLambda;
        double A = 0.0;
        double sigma = 0.0;
        double deltaSigma = 0.0;

        // At most 20 passes; if lambda has not converged by then, A, sigma and deltaSigma from the
        // last pass are used as they stand.
        int i = 0;
        while (i < 20) {
            double cosLambda = Math.cos(lambda);
            double sinLambda = Math.sin(lambda);
            double p1 = cosU2 * sinLambda;
            double p2 = cosU1 * sinU2 - sinU1 * cosU2 * cosLambda;
            double sinSigma = Math.sqrt(p1 * p1 + p2 * p2);
            double cosSigma = sinU1SinU2 + cosLambda * cosU1CosU2;
            sigma = Math.atan2(sinSigma, cosSigma);
            // Coincident points give sinSigma 0, so sinAlpha is set to 0 instead of dividing.
            // Sigma is then 0, so the distance comes out 0.
            double sinAlpha = (sinSigma == 0.0) ? 0.0 : sinLambda * cosU1CosU2 / sinSigma;
            double cosSqAlpha = 1.0 - sinAlpha * sinAlpha;
            // cosSqAlpha is 0 only for a line along the equator, where cos2SigmaM is taken as 0 to
            // avoid dividing by zero.
            double cos2SigmaM = (cosSqAlpha == 0.0) ? 0.0 : cosSigma - sinU1SinU2 * 2.0 / cosSqAlpha;
            double uSQ = secondEccentricitySquared * cosSqAlpha;
            // A and B are the series in uSQ that scale the sphere arc sigma to the ellipsoid
            // length and correct it by deltaSigma.
            A = uSQ / 16384.0 * (((320.0 - 175.0 * uSQ) * uSQ + -768.0) * uSQ + 4096.0) + 1.0;
            double B = uSQ / 1024.0 * (uSQ * ((74.0 - 47.0 * uSQ) * uSQ + -128.0) + 256.0);
            double C = flatteningFactor / 16.0 * cosSqAlpha * ((4.0 - cosSqAlpha * 3.0) * flatteningFactor + 4.0);
            double cos2SigmaMSquared = cos2SigmaM * cos2SigmaM;
            deltaSigma = B * sinSigma * (cos2SigmaM + B / 4.0
                    * ((cos2SigmaMSquared * 2.0 + -1.0) * cosSigma
                    - B / 6.0 * cos2SigmaM * (sinSigma * 4.0 * sinSigma + -3.0) * (cos2SigmaMSquared * 4.0 + -3.0)));
            double newLambda = deltaLambda + (1.0 - C) * flatteningFactor * sinAlpha
                    * (sinSigma * C * (cos2SigmaM + C * cosSigma * (2.0 * cos2SigmaM * cos2SigmaM + -1.0)) + sigma);
            // stop iterating once lambda has converged
            if (Math.abs((newLambda - lambda) / newLambda) < 1e-12) {
                break;
            }
            i++;
            lambda = newLambda;
        }
        Distance distance = new Distance();
        // Length s = b · A · (sigma − deltaSigma), with b in meters, narrowed to float.
        distance.distance = (float) (semiMinorAxisMeters * A * (sigma - deltaSigma));
        return distance;
    }

    /**
     * pos must not be null; the result is in meters.
     */
    public float distanceTo(ZPosition pos) {
        Distance pd = vincentyDistance(latitude, longitude, pos.getLatitude(), pos.getLongitude());

        return pd.distance;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getTime() { return time; }

    /**
     * Mutable holder for a result in meters, starting at 0.
     */
    public static class Distance {
        public float distance = 0.0f;

        public Distance() {}
    }
}
