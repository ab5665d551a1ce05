package co.beltenor.core.engine.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

/**
 * A named place on a trip (pickup or dropoff). Also the element of the places/search and
 * places/findPlaces answers.
 */
public class TripPoint implements Parcelable {

    private String name;
    private String address;
    private LatLng coordinates;
    private String subadminarea;
    private String countryCode;

    public TripPoint(String name, String address, LatLng coordinates, String subadminarea) {
        this.name = name;
        this.address = address;
        this.coordinates = coordinates;
        this.subadminarea = subadminarea;
    }

    /**
     * Reads in the order writeToParcel writes. Coordinates are two doubles after a presence flag.
     */
    protected TripPoint(Parcel in) {
        name = in.readString();
        address = in.readString();
        if (in.readInt() == 1) {
            double lat = in.readDouble();
            double lng = in.readDouble();
            coordinates = new LatLng(lat, lng);
        }
        subadminarea = in.readString();
        countryCode = in.readString();
    }

    public static final Creator<TripPoint> CREATOR = new Creator<TripPoint>() {
        @Override
        public TripPoint createFromParcel(Parcel in) {
            return new TripPoint(in);
        }

        @Override
        public TripPoint[] newArray(int size) {
            return new TripPoint[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public LatLng getCoordinates() {
        return coordinates;
    }

    public String getSubadminarea() {
        return subadminarea;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(address);
        if (coordinates != null) {
            dest.writeInt(1);
            dest.writeDouble(coordinates.latitude);
            dest.writeDouble(coordinates.longitude);
        } else {
            dest.writeInt(0);
        }
        dest.writeString(subadminarea);
        dest.writeString(countryCode);
    }
}
