package co.beltenor.core.engine.models;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * A place found by GET places/findPlaces with a keyword, with the places inside it (children).
 */
public class Places {

    private String name;
    private String address;
    private LatLng coordinates;
    private String description;
    private List<Children> children;

    public Places(String name, String address, LatLng coordinates, String description, List<Children> children) {
        this.name = name;
        this.address = address;
        this.coordinates = coordinates;
        this.description = description;
        this.children = children;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getCoordinates() {
        return coordinates;
    }

    public List<Children> getChildren() {
        return children;
    }

    public static class Children {

        private String name;
        private String description;
        private LatLng coordinates;

        public Children(String name, String description, LatLng coordinates) {
            this.name = name;
            this.description = description;
            this.coordinates = coordinates;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public LatLng getCoordinates() {
            return coordinates;
        }
    }
}
