package co.beltenor.core.utils;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;

import java.util.Date;

/**
 * Static geometry helpers for map points: circle bounds, great-circle distance, bearing and
 * average speed.
 */
public class SuperMath {

    /**
     * Converts circle to latlng bounds
     * @param center center of the circle.
     * @param radius radius of the circle.
     * @return circle to latlng bounds.
     */
    public static LatLngBounds convertCircleToBounds(LatLng center, double radius){
        // The corners sit radius·√2 away along the 225° and 45° diagonals, which gives the square
        // that just encloses the circle. For example, radius 1000 gives corners about 1414 away.
        final LatLng southwest = SphericalUtil.computeOffset(center, radius*Math.sqrt(2), 225);
        final LatLng northeast = SphericalUtil.computeOffset(center, radius*Math.sqrt(2), 45);
        return new LatLngBounds(southwest, northeast);
    }

    /**
     *
     * @param lat1 first latlng object
     * @param lat2 second latlng object
     * @return distance between first and second.
     */
    public static double getDistance(LatLng lat1, LatLng lat2) {
        // Haversine formula using a mean earth radius in kilometres, so the result is in
        // kilometres. Identical points give 0.
        double R = 6371;
        double dLat = Math.toRadians(lat2.latitude - lat1.latitude);
        double dLon = Math.toRadians(lat2.longitude - lat1.longitude);
        double a =
                Math.sin(dLat/2) * Math.sin(dLat/2) +
                        Math.cos(Math.toRadians(lat1.latitude)) * Math.cos(Math.toRadians(lat2.latitude)) *
                                Math.sin(dLon/2) * Math.sin(dLon/2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        return R * c;
    }

    /**
     *
     * @param departure first latlng object.
     * @param arrival second latlng object.
     * @return get angle.
     */
    public static double getBearing(LatLng departure,LatLng arrival){
        double PI = 3.14159;
        double lat1 = departure.latitude * PI / 180;
        double long1 = departure.longitude * PI / 180;
        double lat2 = arrival.latitude * PI / 180;
        double long2 = arrival.longitude * PI / 180;

        double dLon = (long2 - long1);

        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1)
                * Math.cos(lat2) * Math.cos(dLon);

        // atan2 spans -180..180 degrees after conversion. Adding 360 and taking the modulo maps
        // this to 0..360, so -90 becomes 270 (due west).
        double brng = Math.atan2(y, x);

        brng = Math.toDegrees(brng);
        brng = (brng + 360) % 360;

        return brng;
    }

    /**
     *
     * @param distance distance between the two points.
     * @param startDate date of the start.
     * @param endDate date of the end.
     * @return speed.
     */
    public static double getSpeed(double distance,Date startDate,Date endDate){
        long mills = endDate.getTime() - startDate.getTime();
        // Converts milliseconds to hours, so 5400000 ms gives 1.5 hours and speed is distance per
        // hour.
        double hours = mills / (1000.0 * 60 * 60);
        double speed =  distance  / hours;
        // Equal start and end times give zero hours, so the division yields Infinity or NaN (0/0).
        // Both are reported as 0.
        if(Double.isNaN(speed) || Double.isInfinite(speed)) {
            return 0;
        }
        return speed;
    }
}
