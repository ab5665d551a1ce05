// Stand-in for Google-Directions-Android (not served here): one computed route.
package com.directions.route;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Route {

    private final List<LatLng> points;
    private final int distanceValue;
    private final int durationValue;
    private final String distanceText;
    private final String durationText;

    Route(List<LatLng> points, int distanceValue, int durationValue, String distanceText, String durationText) {
        this.points = new ArrayList<>(points);
        this.distanceValue = distanceValue;
        this.durationValue = durationValue;
        this.distanceText = distanceText;
        this.durationText = durationText;
    }

    /**
     * In this stub the points are only the waypoints, not the decoded road polyline that the real
     * route gives.
     */
    public List<LatLng> getPoints() {
        return points;
    }

    /** Metres. */
    public int getDistanceValue() {
        return distanceValue;
    }

    /** Seconds. */
    public int getDurationValue() {
        return durationValue;
    }

    public String getDistanceText() {
        return distanceText;
    }

    public String getDurationText() {
        return durationText;
    }
}
