/*
 * Offers three ways to compute the point at a given fraction of the way between two positions:
 * plain linear blending of latitude and longitude, the same with longitude taking the shorter way
 * across the 180 meridian, and spherical interpolation along the great circle. A fraction of 0
 * yields the start point in all three.
 */
package co.beltenor.core.utils;

import static java.lang.Math.asin;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.pow;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;
import static java.lang.Math.toDegrees;
import static java.lang.Math.toRadians;

import com.google.android.gms.maps.model.LatLng;

/**
 * An interface representing a LatLng interpolator which determines the algorithm that define the way
 * from point A to point B
 */
public interface LatLngInterpolator {
    LatLng interpolate(float fraction, LatLng from, LatLng to);

    class LinearFixed implements LatLngInterpolator {
        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            double lat = (b.latitude - a.latitude) * fraction + a.latitude;
            double lngDelta = b.longitude - a.longitude;
            // fix for wrong longitude when crossing anti meridian
            if (Math.abs(lngDelta) > 180) {
                // Example: from 170 to -170 the delta -340 becomes 20, so fraction 0.5 gives
                // longitude 180 instead of 0.
                lngDelta -= Math.signum(lngDelta) * 360;
            }
            double lng = lngDelta * fraction + a.longitude;
            return new LatLng(lat, lng);
        }
    }

    class Spherical implements LatLngInterpolator {

        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            double fromLat = toRadians(a.latitude);
            double fromLng = toRadians(a.longitude);
            double toLat = toRadians(b.latitude);
            double toLng = toRadians(b.longitude);
            double cosFromLat = cos(fromLat);
            double cosToLat = cos(toLat);

            // Computes Spherical interpolation coefficients.
            double angle = computeAngleBetween(fromLat, fromLng, toLat, toLng);
            double sinAngle = sin(angle);
            // Near-identical or opposite points make sinAngle almost zero, and the weights below
            // divide by it, so the start point is returned instead.
            if (sinAngle < 1E-6) {
                return a;
            }
            // Slerp weights: fraction 0 gives 1 and 0, fraction 1 gives 0 and 1.
            double a1 = sin((1 - fraction) * angle) / sinAngle;
            double a2 = sin(fraction * angle) / sinAngle;

            // Converts from polar to vector and interpolate.
            double x = a1 * cosFromLat * cos(fromLng) + a2 * cosToLat * cos(toLng);
            double y = a1 * cosFromLat * sin(fromLng) + a2 * cosToLat * sin(toLng);
            double z = a1 * sin(fromLat) + a2 * sin(toLat);

            // Converts interpolated vector back to polar.
            double lat = atan2(z, sqrt(x * x + y * y));
            double lng = atan2(y, x);
            return new LatLng(toDegrees(lat), toDegrees(lng));
        }

        /**
         * Returns the central angle in radians between two points given in radians.
         */
        private double computeAngleBetween(double fromLat, double fromLng, double toLat, double toLng) {
            // Haversine's formula
            double dLat = fromLat - toLat;
            double dLng = fromLng - toLng;
            return 2 * asin(sqrt(pow(sin(dLat / 2), 2) +
                    cos(fromLat) * cos(toLat) * pow(sin(dLng / 2), 2)));
        }
    }

    class Linear implements LatLngInterpolator {
        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            double lat = (b.latitude - a.latitude) * fraction + a.latitude;
            // No wrap handling: from 170 to -170, fraction 0.5 gives longitude 0, the long way
            // round.
            double lng = (b.longitude - a.longitude) * fraction + a.longitude;
            return new LatLng(lat, lng);
        }
    }
}
