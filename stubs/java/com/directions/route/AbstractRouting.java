// Stand-in for Google-Directions-Android (not served here): a route request run as an AsyncTask. Instead of
// the Directions web service, the route is computed from the waypoints: straight legs between them, the
// distance the sum of great-circle distances, the duration that distance at about 30 km/h.
package com.directions.route;

import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class AbstractRouting extends AsyncTask<Void, Void, ArrayList<Route>> {

    private static final double EARTH_RADIUS_M = 6371009.0;
    private static final double SPEED_M_PER_S = 30000.0 / 3600.0;

    private final List<LatLng> waypoints;
    private final RoutingListener listener;
    private RouteException exception;

    public enum TravelMode {
        BIKING, DRIVING, WALKING, TRANSIT
    }

    public enum AvoidKind {
        TOLLS, HIGHWAYS, FERRIES
    }

    protected AbstractRouting(List<LatLng> waypoints, RoutingListener listener) {
        this.waypoints = waypoints == null ? new ArrayList<>() : new ArrayList<>(waypoints);
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) listener.onRoutingStart();
    }

    @Override
    protected ArrayList<Route> doInBackground(Void... voids) {
        if (waypoints.size() < 2) {
            exception = new RouteException("At least two waypoints are needed, got " + waypoints.size());
            return null;
        }
        double metres = 0;
        for (int i = 1; i < waypoints.size(); i++) {
            metres += distanceMetres(waypoints.get(i - 1), waypoints.get(i));
        }
        // Unlike the Directions service, which returns its own road distance and duration, this
        // stub derives both from the legs: a 4500 m path gives 4500 / 8.33 = 540 s, shown as "4.5
        // km" and "9 mins".
        int distance = (int) Math.round(metres);
        int duration = (int) Math.round(metres / SPEED_M_PER_S);
        ArrayList<Route> routes = new ArrayList<>();
        routes.add(new Route(waypoints, distance, duration, distanceText(distance), durationText(duration)));
        return routes;
    }

    @Override
    protected void onPostExecute(ArrayList<Route> routes) {
        if (listener == null) return;
        if (routes == null) {
            listener.onRoutingFailure(exception);
        } else {
            listener.onRoutingSuccess(routes, 0);
        }
    }

    @Override
    protected void onCancelled() {
        if (listener != null) listener.onRoutingCancelled();
    }

    private static double distanceMetres(LatLng from, LatLng to) {
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1.0, Math.sqrt(a)));
    }

    private static String distanceText(int metres) {
        if (metres < 1000) return metres + " m";
        return String.format(Locale.US, "%.1f km", metres / 1000.0);
    }

    /** Like the Directions API: "1 min", "5 mins", "1 hour 5 mins". */
    private static String durationText(int seconds) {
        int minutes = Math.max(1, (int) Math.round(seconds / 60.0));
        int hours = minutes / 60;
        minutes %= 60;
        StringBuilder text = new StringBuilder();
        if (hours > 0) text.append(hours).append(hours == 1 ? " hour" : " hours");
        if (minutes > 0 || hours == 0) {
            if (text.length() > 0) text.append(' ');
            text.append(minutes).append(minutes == 1 ? " min" : " mins");
        }
        return text.toString();
    }
}
