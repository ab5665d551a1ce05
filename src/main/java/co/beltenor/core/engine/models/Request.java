/*
 * Models a ride request through its life: pickup and dropoff points and addresses, fare estimate,
 * driver and unit assignment, and accept, load and unload times with their locations, plus
 * cancellation, rating and promo data. Passenger, driver and unit references are stored as Object
 * because they may hold a Gson map, a bare id string or a typed object, and their getters turn
 * each form into a User or a Unit. Helper methods compute distances with SuperMath and work out
 * trip duration and state flags from which fields are set. Parceling writes a fixed subset of
 * fields in a fixed order, and the Parcel constructor reads them back in that same order.
 */
package co.beltenor.core.engine.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import co.beltenor.core.utils.JSONSerializer;
import co.beltenor.core.utils.SuperMath;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Request implements Parcelable {


    private String id;
    /**
     * Holds a Gson LinkedTreeMap, an id String or a User; read it through getPassengerId rather
     * than directly.
     */
    private Object passengerId;


    @SerializedName("pickupLocation")
    private Coordinates pickupLocation;
    @SerializedName("dropoffLocation")
    private Coordinates dropoffLocation;
    private String pickupAddress;
    private String dropoffAddress;
    private long[] fareEstimate;
    private String notes;
    private String promoCode;
    private String deviceNum;
    private String mobileNum;
    private Date expiresAt;
    /**
     * Takes the same mixed forms as passengerId; getUnitId resolves it to a Unit.
     */
    private Object unitId;
    /**
     * Takes the same mixed forms; getDriverId resolves it to a User, while getRawDriverId returns
     * it unconverted.
     */
    private Object driverId;
    private Coordinates driverLocation;


    private String driverDeviceNum;
    private String driverMobileNum;
    private Date acceptedAt;
    private Date loadedAt;
    private Coordinates loadLocation;
    private Date unloadedAt;
    private Coordinates unloadLocation;
    private String feedback;
    private double rating;
    private Date cancelledAt;
    private Date createdAt;
    private Date updatedAt;
    private String promoId;

    /**
     * Stored as Object, and getDriversAvailable casts it to a list of string-keyed maps.
     */
    private Object driversAvailable;

    private String appName;


    private float actualFare;

    private Metadata metadata;
    private float bookingTip;

    private String shareToken;
    private int shareCount;

    private Driver currentDriver;

    private Promo promo;




    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Resolves the three stored forms. A Gson LinkedTreeMap is converted into a User through
     * JSONSerializer, a String becomes a new User carrying only that id, and a User is returned as
     * is. Null or any other type gives null, and any exception during conversion is printed and
     * also gives null. The String case builds a new User on each call, so changes made to it are
     * not stored back.
     */
    public User getPassengerId() {
        try {
            if(passengerId instanceof LinkedTreeMap){
                return (User) JSONSerializer.getInstance().from(((LinkedTreeMap <?, ?>)passengerId),User.class);


            }else if(passengerId instanceof String ){
                User msg =  new User();
                msg.setId(passengerId.toString());
                return msg;
            }else if(passengerId instanceof User){
                return (User)passengerId;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;

    }

    public void setPassengerId(Object passengerId) {
        this.passengerId = passengerId;
    }

    public Coordinates getPickupLocation() {
        return pickupLocation;
    }


    public void setPickupLocation(Coordinates pickupLocation) {
        this.pickupLocation = pickupLocation;
    }

    public String getPickupAddress() {
        return pickupAddress;
    }

    public void setPickupAddress(String pickupAddress) {
        this.pickupAddress = pickupAddress;
    }

    public Coordinates getDropoffLocation() {
        return dropoffLocation;
    }

    public void setDropoffLocation(Coordinates dropoffLocation) {
        this.dropoffLocation = dropoffLocation;
    }

    public String getDropoffAddress() {
        return dropoffAddress;
    }

    public void setDropoffAddress(String dropoffAddress) {
        this.dropoffAddress = dropoffAddress;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public String getDeviceNum() {
        return deviceNum;
    }

    public void setDeviceNum(String deviceNum) {
        this.deviceNum = deviceNum;
    }

    public String getMobileNum() {
        return mobileNum;
    }

    public void setMobileNum(String mobileNum) {
        this.mobileNum = mobileNum;
    }

    public Date getExpiresAt() {
        return expiresAt;
    }



    public void setExpiresAt(Date expiresAt) {
        this.expiresAt = expiresAt;
    }

    /**
     * Uses the same three-way resolution as getPassengerId but produces a Unit; a String id gives
     * a Unit with only its id set.
     */
    public Unit getUnitId() {
        try {
            if(unitId instanceof LinkedTreeMap){
                return (Unit) JSONSerializer.getInstance().from(((LinkedTreeMap <?, ?>)unitId),Unit.class);


            }else if(unitId instanceof String ){
                Unit msg =  new Unit();
                msg.setId(unitId.toString());
                return msg;
            }else if(unitId instanceof Unit){
                return (Unit) unitId;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;

    }

    public void setUnitId(Object unitId) {
        this.unitId = unitId;
    }

    /**
     * Uses the same resolution as getPassengerId. writeToParcel calls it, so a map or an id string
     * is parceled as a User.
     */
    public User getDriverId() {
        try {
            if(driverId instanceof LinkedTreeMap){
                return (User) JSONSerializer.getInstance().from(((LinkedTreeMap <?, ?>)driverId),User.class);


            }else if(driverId instanceof String ){
                User msg =  new User();
                msg.setId(driverId.toString());
                return msg;
            }else if(driverId instanceof User){
                return (User) driverId;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public void setDriverId(Object driverId) {
        this.driverId = driverId;
    }

    public Coordinates getDriverLocation() {
        return driverLocation;
    }

    public void setDriverLocation(Coordinates driverLocation) {
        this.driverLocation = driverLocation;
    }

    public String getDriverDeviceNum() {
        return driverDeviceNum;
    }

    public void setDriverDeviceNum(String driverDeviceNum) {
        this.driverDeviceNum = driverDeviceNum;
    }

    public String getDriverMobileNum() {
        return driverMobileNum;
    }

    public void setDriverMobileNum(String driverMobileNum) {
        this.driverMobileNum = driverMobileNum;
    }

    public Date getAcceptedAt() {
        return acceptedAt;
    }

    public void setAcceptedAt(Date acceptedAt) {
        this.acceptedAt = acceptedAt;
    }

    public Date getLoadedAt() {
        return loadedAt;
    }

    public void setLoadedAt(Date loadedAt) {
        this.loadedAt = loadedAt;
    }

    public Coordinates getLoadLocation() {
        return loadLocation;
    }

    public void setLoadLocation(Coordinates loadLocation) {
        this.loadLocation = loadLocation;
    }

    public Date getUnloadedAt() {
        return unloadedAt;
    }

    public void setUnloadedAt(Date unloadedAt) {
        this.unloadedAt = unloadedAt;
    }

    public Coordinates getUnloadLocation() {
        return unloadLocation;
    }

    public void setUnloadLocation(Coordinates unloadLocation) {
        this.unloadLocation = unloadLocation;
    }

    public String getFeedback() {
        return feedback;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public Date getCancelledAt() {
        return cancelledAt;
    }

    public void setCancelledAt(Date cancelledAt) {
        this.cancelledAt = cancelledAt;
    }

    /**
     * Cancellation is read only from cancelledAt. Because cancelledAt is not parceled, a copy
     * rebuilt from a parcel reports false.
     */
    public boolean isCancelled(){
        return cancelledAt != null;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Wraps the position as the pickup point; setLocation2 does the same for the dropoff point.
     */
    public void setLocation(LatLng position) {
        this.pickupLocation = new Coordinates(position);
    }

    public void setLocation2(LatLng position) {
        this.dropoffLocation = new Coordinates(position);
    }

    /**
     * Both pickupAddress and notes must be non-null, since each is trimmed. A blank pickup address
     * returns only the trimmed notes. Otherwise, pickup " Gate 4 " with notes "blue car" gives
     * "Gate 4 : blue car", and empty notes give "Gate 4 :" after the final trim.
     */
    public String getFullAddress(){
        if(TextUtils.isEmpty(pickupAddress.trim())){
            return notes.trim();
        }
        return (pickupAddress.trim()+" : "+notes.trim()).trim();
    }

    public Object getRawDriverId() {
        return driverId;
    }

    public void setDriverLocation(LatLng driverPos) {
        this.driverLocation = new Coordinates(driverPos);;
    }

    public void setLoadLocation(LatLng loadPos) {
        this.loadLocation = new Coordinates(loadPos);;
    }

    public void setUnloadLocation(LatLng unloadPos) {
        this.unloadLocation = new Coordinates(unloadPos);;
    }

    /**
     * Distance from pickup to the driver's current location via SuperMath; both locations must be
     * non-null.
     */
    public double getDriverDistance(){

        return SuperMath.getDistance(pickupLocation.toLatLng(),driverLocation.toLatLng());

    }
    /**
     * Before unloading, measures pickup to the driver's current location; once unloadedAt is set,
     * measures pickup to the unload location instead. Whichever locations are used must be
     * non-null.
     */
    public double getTripDistance(){

        if(unloadedAt == null){
            return SuperMath.getDistance(pickupLocation.toLatLng(),driverLocation.toLatLng());

        }else{
            return SuperMath.getDistance(pickupLocation.toLatLng(),unloadLocation.toLatLng());

        }
    }

    /**
     * Milliseconds from loading to unloading, or to the current time while the trip is still open.
     * For loadedAt at 1,000 ms and unloadedAt at 61,000 ms the result is 60,000. If loadedAt is
     * null the dereference throws and the catch returns 0.
     */
    public long getTripDuration(){
        try{
            if(getUnloadedAt() != null){
                return getUnloadedAt().getTime() - getLoadedAt().getTime();

            }else{
                return (new Date()).getTime() - getLoadedAt().getTime();

            }
        }catch (Exception e){
            return 0;
        }


    }

    /**
     * A trip counts as completed once unloadedAt is set, whatever cancelledAt holds.
     */
    public boolean isCompleted(){
        return getUnloadedAt() != null;
    }
    /**
     * True when any of driverId, unitId or driverDeviceNum is set. After a parcel round trip only
     * the first two can be set, since driverDeviceNum is not parceled.
     */
    public boolean isAssigned(){
        return driverId != null || unitId != null  || driverDeviceNum  != null;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
    public List<HashMap<String,Object>> getDriversAvailable() {
        return (List<HashMap<String, Object>>) driversAvailable;
    }

    public void setDriversAvailable(List<HashMap<String,Object>> driversAvailable) {
        this.driversAvailable = driversAvailable;
    }

    /**
     * Returns the last six characters of id, so "a1b2c3d4e5" gives "c3d4e5". The id must be
     * non-null and at least six characters long, or substring throws.
     */
    public String getShortId(){
        return id.substring(id.length() - 6, id.length());
    }

    public long[] getFareEstimate() {
        return fareEstimate;
    }

    public void setFareEstimate(long[] fareEstimate) {
        this.fareEstimate = fareEstimate;
    }

    public float getActualFare() {
        return actualFare;
    }

    public void setActualFare(float actualFare) {
        this.actualFare = actualFare;
    }
    public Metadata getMetadata() {
        return metadata;
    }

    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }


    public float getBookingTip() {
        return bookingTip;
    }

    public void setBookingTip(float bookingTip) {
        this.bookingTip = bookingTip;
    }

    public String getShareToken() {
        return shareToken;
    }

    public void setShareToken(String shareToken) {
        this.shareToken = shareToken;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public Driver getCurrentDriver() {
        return currentDriver;
    }

    public void setCurrentDriver(Driver currentDriver) {
        this.currentDriver = currentDriver;
    }
    public Promo getPromo() {
        return promo;
    }

    public void setPromo(Promo promo) {
        this.promo = promo;
    }

    public String getPromoId() {
        return promoId;
    }

    public void setPromoId(String promoId) {
        this.promoId = promoId;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here is the wire format and must match the Parcel constructor exactly, so a
     * new field has to be written and read at the same position. Null locations are written as a
     * 0.0 pair, so a copy gets Coordinates at 0,0 instead of null. Null dates are written as -1.
     * Passenger, driver and unit go through their resolving getters, so the copy holds typed
     * objects. Fields such as deviceNum, mobileNum, cancelledAt, rating, bookingTip and shareToken
     * are not written and come back at their defaults.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeParcelable(this.getPassengerId(), flags);
        dest.writeDouble(this.pickupLocation != null ? this.pickupLocation.getLat(): 0.0f);
        dest.writeDouble(this.pickupLocation != null ? this.pickupLocation.getLng() : 0.0f);
        dest.writeDouble(this.dropoffLocation != null ? this.dropoffLocation.getLat(): 0.0f);
        dest.writeDouble(this.dropoffLocation != null ? this.dropoffLocation.getLng() : 0.0f);
        dest.writeString(this.pickupAddress);
        dest.writeString(this.dropoffAddress);
        dest.writeLongArray(this.fareEstimate);
        dest.writeString(this.notes);
        dest.writeString(this.promoCode);
        dest.writeLong(this.expiresAt != null ? this.expiresAt.getTime() : -1);
        dest.writeParcelable(this.getDriverId(), flags);
        dest.writeDouble(this.driverLocation != null ? this.driverLocation.getLat() : 0.0f);
        dest.writeDouble(this.driverLocation != null ? this.driverLocation.getLng() : 0.0f);
        dest.writeLong(this.acceptedAt != null ? this.acceptedAt.getTime() : -1);
        dest.writeLong(this.loadedAt != null ? this.loadedAt.getTime() : -1);
        dest.writeDouble(this.loadLocation != null ? this.loadLocation.getLat() : 0.0f);
        dest.writeDouble(this.loadLocation != null ? this.loadLocation.getLng() : 0.0f);
        dest.writeLong(this.unloadedAt != null ? this.unloadedAt.getTime() : -1);
        dest.writeDouble(this.unloadLocation != null ? this.unloadLocation.getLat() : 0.0f);
        dest.writeDouble(this.unloadLocation != null ? this.unloadLocation.getLng() : 0.0f);
        dest.writeLong(this.createdAt != null ? this.createdAt.getTime() : -1);
        dest.writeLong(this.updatedAt != null ? this.updatedAt.getTime() : -1);
        dest.writeParcelable(this.getCurrentDriver(), flags);
        dest.writeParcelable(this.getPromo(), flags);

        dest.writeParcelable(this.metadata, flags);
        dest.writeParcelable(this.getUnitId(), flags);
    }

    /**
     * Leaves every field at its default so that fields can be set one at a time.
     */
    public Request() {
    }

    protected Request(Parcel in) {
        this.id = in.readString();
        this.passengerId = in.readParcelable(User.class.getClassLoader());
        // Java evaluates arguments left to right, so the first double read goes into the first
        // parameter, matching the lat-then-lng write order.
        this.pickupLocation = new Coordinates(in.readDouble(),in.readDouble());
        this.dropoffLocation = new Coordinates(in.readDouble(),in.readDouble());

        this.pickupAddress = in.readString();
        this.dropoffAddress = in.readString();
        this.fareEstimate = in.createLongArray();
        this.notes = in.readString();
        this.promoCode = in.readString();
        long tmpExpiresAt = in.readLong();
        // Turns the -1 marker back into null; any other value is taken as an epoch-millisecond
        // time.
        this.expiresAt = tmpExpiresAt == -1 ? null : new Date(tmpExpiresAt);
        // Holds the typed User read from the parcel, which getDriverId then returns through its
        // User branch.
        this.driverId =  in.readParcelable(User.class.getClassLoader());
        this.driverLocation = new Coordinates(in.readDouble(),in.readDouble());

        long tmpAcceptedAt = in.readLong();
        this.acceptedAt = tmpAcceptedAt == -1 ? null : new Date(tmpAcceptedAt);
        long tmpLoadedAt = in.readLong();
        this.loadedAt = tmpLoadedAt == -1 ? null : new Date(tmpLoadedAt);
        this.loadLocation = new Coordinates(in.readDouble(),in.readDouble());

        long tmpUnloadedAt = in.readLong();
        this.unloadedAt = tmpUnloadedAt == -1 ? null : new Date(tmpUnloadedAt);
        this.unloadLocation = new Coordinates(in.readDouble(), in.readDouble());

        long tmpCreatedAt = in.readLong();
        this.createdAt = tmpCreatedAt == -1 ? null : new Date(tmpCreatedAt);
        long tmpUpdatedAt = in.readLong();
        this.updatedAt = tmpUpdatedAt == -1 ? null : new Date(tmpUpdatedAt);
        this.currentDriver = in.readParcelable(Driver.class.getClassLoader());
        this.promo = in.readParcelable(Promo.class.getClassLoader());
        this.metadata = in.readParcelable(Metadata.class.getClassLoader());
        // Read last, matching the last value written; unitId ends up as a Unit or null.
        this.unitId = in.readParcelable(Unit.class.getClassLoader());
    }

    /**
     * Rebuilds requests through the Parcel constructor; newArray only allocates an empty array.
     */
    public static final Parcelable.Creator<Request> CREATOR = new Parcelable.Creator<Request>() {
        @Override
        public Request createFromParcel(Parcel source) {
            return new Request(source);
        }

        @Override
        public Request[] newArray(int size) {
            return new Request[size];
        }
    };
}
