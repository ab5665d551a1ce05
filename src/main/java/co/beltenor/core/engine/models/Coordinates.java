/*
 * Holds a point in two forms: separate lat and lng fields, and a coordinates array stored
 * longitude first, with type defaulting to "Point". getLat, getLng and toLatLng read the array
 * whenever it is set and use the fields only when it is null. Both public constructors fill the
 * array, so setLat and setLng do not change those getters' results. The class also parcels itself.
 */
package co.beltenor.core.engine.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

public class Coordinates implements Parcelable {
    @SerializedName("type")
    private String type = "Point";
    private double lat;
    private double lng;
    @SerializedName("coordinates")
    private double[] coordinates;

    public Coordinates(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
        // The array order is [lng, lat]; for example, (48.1, 11.5) stores {11.5, 48.1}.
        setCoordinates(new double[]{getLng(), getLat()});
    }

    public Coordinates(LatLng latLng) {
        this.lat = latLng.latitude;
        this.lng = latLng.longitude;
        setCoordinates(new double[]{getLng(), getLat()});
    }

    protected Coordinates(Parcel in) {
        type = in.readString();
        lat = in.readDouble();
        lng = in.readDouble();
        coordinates = in.createDoubleArray();
    }

    public static final Creator<Coordinates> CREATOR = new Creator<Coordinates>() {
        @Override
        public Coordinates createFromParcel(Parcel in) {
            return new Coordinates(in);
        }

        @Override
        public Coordinates[] newArray(int size) {
            return new Coordinates[size];
        }
    };

    /**
     * Index 0 is longitude because of the longitude-first order.
     */
    public double getLng() {
        return (null != coordinates)?coordinates[0]:lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getLat() {
        return (null != coordinates)?coordinates[1]:lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    /**
     * LatLng takes latitude first, so index 1 is passed before index 0.
     */
    public LatLng toLatLng(){
        return (null != coordinates)?
                new LatLng(coordinates[1], coordinates[0]):
                new LatLng(lat, lng);
    }

    public double[] getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(double[] coordinates) {
        this.coordinates = coordinates;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes type, lat, lng, then the array, the same order the Parcel constructor reads. A null
     * array written by writeDoubleArray comes back as null from createDoubleArray.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getType());
        dest.writeDouble(getLat());
        dest.writeDouble(getLng());
        dest.writeDoubleArray(getCoordinates());
    }
}
