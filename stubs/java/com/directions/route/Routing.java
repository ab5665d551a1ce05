// Stand-in for Google-Directions-Android (not served here): builds a route request (see AbstractRouting).
package com.directions.route;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Routing extends AbstractRouting {

    private final TravelMode travelMode;
    private final boolean alternativeRoutes;
    private final List<AvoidKind> avoid;
    private final String key;

    /**
     * Travel mode, alternatives, avoidances and key are kept but never used in this stub; the real
     * library sends them as Directions request parameters.
     */
    private Routing(Builder builder) {
        super(builder.waypoints, builder.listener);
        this.travelMode = builder.travelMode;
        this.alternativeRoutes = builder.alternativeRoutes;
        this.avoid = builder.avoid;
        this.key = builder.key;
    }

    public static class Builder {
        private TravelMode travelMode = TravelMode.DRIVING;
        private boolean alternativeRoutes;
        private final List<AvoidKind> avoid = new ArrayList<>();
        private List<LatLng> waypoints = new ArrayList<>();
        private RoutingListener listener;
        private String key;

        public Builder travelMode(TravelMode travelMode) {
            this.travelMode = travelMode;
            return this;
        }

        public Builder alternativeRoutes(boolean alternativeRoutes) {
            this.alternativeRoutes = alternativeRoutes;
            return this;
        }

        public Builder avoid(AvoidKind... avoids) {
            avoid.addAll(Arrays.asList(avoids));
            return this;
        }

        public Builder waypoints(LatLng... points) {
            return waypoints(Arrays.asList(points));
        }

        public Builder waypoints(List<LatLng> waypoints) {
            this.waypoints = new ArrayList<>(waypoints);
            return this;
        }

        public Builder key(String key) {
            this.key = key;
            return this;
        }

        public Builder withListener(RoutingListener listener) {
            this.listener = listener;
            return this;
        }

        public Routing build() {
            return new Routing(this);
        }
    }
}
