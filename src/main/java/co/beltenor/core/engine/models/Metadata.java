/*
 * Carries trip extras: a promo, a polyline string, and path, distance and directions values held
 * as plain Object. Only promoId and tripPolyline are written to a parcel, in that order, and the
 * protected Parcel constructor reads them back in the same order. As a result, tripPath,
 * tripDistance and googleDirections are null on any copy rebuilt from a parcel.
 */
package co.beltenor.core.engine.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class Metadata implements Parcelable {

    private Promo promoId;

    private Object tripPath;
    private Object tripDistance;
    private Object googleDirections;

    private String tripPolyline;



    /**
     * Sets only googleDirections; every other field starts null.
     */
    public Metadata(Object googleDirections) {
        this.googleDirections = googleDirections;

    }








    public Object getGoogleDirections() {
        return googleDirections;
    }

    public void setGoogleDirections(Object googleDirections) {
        this.googleDirections = googleDirections;
    }

    public Object getTripPath() {
        return tripPath;
    }

    /**
     * Accepts a list of LatLng but stores it as Object, so getTripPath returns Object and readers
     * must cast it back.
     */
    public void setTripPath(ArrayList<LatLng> tripPath) {
        this.tripPath = tripPath;
    }

    public Object getTripDistance() {
        return tripDistance;
    }

    public void setTripDistance(Object tripDistance) {
        this.tripDistance = tripDistance;
    }
    public Promo getPromoId() {
        return promoId;
    }

    public void setPromoId(Promo promoId) {
        this.promoId = promoId;
    }
    public String getTripPolyline() {
        return tripPolyline;
    }

    public void setTripPolyline(String tripPolyline) {
        this.tripPolyline = tripPolyline;
    }

    public static final Parcelable.Creator<Metadata> CREATOR =
            new Parcelable.Creator<Metadata>() {
                public Metadata createFromParcel(Parcel in) {
                    return new Metadata(in);
                }
                public Metadata[] newArray(int size) {
                    return new Metadata[size];
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(promoId, flags);
        dest.writeString(tripPolyline);

    }

    /**
     * Reads must mirror the write order in writeToParcel: promo first, then polyline.
     */
    protected Metadata(Parcel in) {
        promoId = in.readParcelable(Promo.class.getClassLoader());

        tripPolyline = in.readString();
    }


}
