/*
 * Models a spot result as a distance paired with the spot's details, shaped for Gson to fill from
 * JSON. Spot holds the numeric dis value and an obj of the inner SpotBody type, and SpotBody in
 * turn nests an Image type holding a secure_url, used for both the icon and the location image. No
 * logic beyond getters, setters and a debug string lives here, so the field names (and the one
 * annotation) are what tie these classes to the JSON keys.
 */
package co.beltenor.core.engine.models;

import com.google.gson.annotations.SerializedName;

public class Spot {
    /**
     * Stored and returned as given; nothing here computes, checks or converts it.
     */
    private double dis;

    /**
     * Declared as a non-static inner class, so code that builds one by hand needs an enclosing
     * Spot instance, as in spot.new SpotBody().
     */
    public class SpotBody {

        private String name;
        private SpotBody.Image icon;
        private Coordinates location;
        private String enabledAt;
        private String createdAt;
        private String updatedAt;
        /**
         * The JSON key is _id, so the annotation must stay for the id to be filled; the Java field
         * itself can be renamed freely.
         */
        @SerializedName("_id")
        private String id;
        private String address;
        private SpotBody.Image locationImage;
        private int zoomLevel;
        /**
         * Typed as Object, so Gson fills it with whatever shape the JSON holds (a map, list,
         * string or number) and readers must check the type before using it.
         */
        private Object metadata;
        private String hiddenAt;

        /**
         * Only secure_url is mapped; since no annotation renames it, the snake_case field name has
         * to match the JSON key exactly.
         */
        public class Image {
            private String secure_url;

            public String getSecure_url() {
                return secure_url;
            }

            public void setSecure_url(String secure_url) {
                this.secure_url = secure_url;
            }
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Image getIcon() {
            return icon;
        }

        public void setIcon(Image icon) {
            this.icon = icon;
        }

        public Coordinates getLocation() {
            return location;
        }

        public void setLocation(Coordinates location) {
            this.location = location;
        }

        public String getEnabledAt() {
            return enabledAt;
        }

        public void setEnabledAt(String enabledAt) {
            this.enabledAt = enabledAt;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public void setCreatedAt(String createdAt) {
            this.createdAt = createdAt;
        }

        public String getUpdatedAt() {
            return updatedAt;
        }

        public void setUpdatedAt(String updatedAt) {
            this.updatedAt = updatedAt;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Image getLocationImage() {
            return locationImage;
        }

        public void setLocationImage(Image locationImage) {
            this.locationImage = locationImage;
        }

        public int getZoomLevel() {
            return zoomLevel;
        }

        public void setZoomLevel(int zoomLevel) {
            this.zoomLevel = zoomLevel;
        }

        public Object getMetadata() {
            return metadata;
        }

        public void setMetadata(Object metadata) {
            this.metadata = metadata;
        }

        public String getHiddenAt() {
            return hiddenAt;
        }

        public void setHiddenAt(String hiddenAt) {
            this.hiddenAt = hiddenAt;
        }

        @Override
        public String toString() {
            // Prints name, icon, location, the three timestamps and id only; address,
            // locationImage, zoomLevel, metadata and hiddenAt are left out, and icon prints
            // through Image's default Object toString.
            return "SpotBody{" +
                    "name='" + name + '\'' +
                    ", icon=" + icon +
                    ", location=" + location +
                    ", enabledAt='" + enabledAt + '\'' +
                    ", createdAt='" + createdAt + '\'' +
                    ", updatedAt='" + updatedAt + '\'' +
                    ", id='" + id + '\'' +
                    '}';
        }
    }

    /**
     * Holds the spot details; null until set or filled from JSON.
     */
    private SpotBody obj;

    public double getDis() {
        return dis;
    }

    public void setDis(double dis) {
        this.dis = dis;
    }

    public SpotBody getObj() {
        return obj;
    }

    public void setObj(SpotBody obj) {
        this.obj = obj;
    }
}
