/*
 * Holds a driver's profile and counters: organization, user and employee references, license
 * number, booking fee, search radius, deletion date, request counts, rating and credits. The
 * organization and user references accept a nested JSON map, a typed model or an id string, and
 * their getters resolve these to models. employeeId is returned unchanged as an Object. When
 * parceled, only the id, license number and numeric fields travel; the references and deletedAt
 * come back null.
 */
package co.beltenor.core.engine.models;

import android.os.Parcel;
import android.os.Parcelable;

import co.beltenor.core.utils.JSONSerializer;

import com.google.gson.internal.LinkedTreeMap;

import java.util.Date;

public class Driver implements Parcelable {
    private String id;
    /**
     * Object so it can hold a Gson map, an Organization, or an id string.
     */
    private Object organizationId;
    private Object userId;
    private Object employeeId;
    private String licenseNum;
    private double bookingFee;
    private double maxSearchRadius;
    private Date deletedAt;
    private int requestsReceived;
    private int requestsAccepted;
    private int requestsDeclined;
    private int requestsHired;
    private double driverRating;
    private double credits;

    /**
     * Leaves every field at its default; DeviceSession.getDriverId uses it to build a stub holding
     * only an id.
     */
    public Driver() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * A map goes through JSONSerializer and a String becomes a stub with only the id. null or any
     * other type gives null.
     */
    public Organization getOrganizationId() {
        if (organizationId instanceof LinkedTreeMap) {
            return (Organization) JSONSerializer.getInstance()
                    .from((LinkedTreeMap) organizationId, Organization.class);
        } else if (organizationId instanceof Organization) {
            return (Organization) organizationId;
        }else if (organizationId instanceof String) {
            Organization organization = new Organization();
            organization.setId(organizationId.toString());
            return organization;
        }
        return null;
    }

    public void setOrganizationId(Object organizationId) {
        this.organizationId = organizationId;
    }

    /**
     * Returned raw, unlike the other references, so callers must check its runtime type
     * themselves.
     */
    public Object getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Object employeeId) {
        this.employeeId = employeeId;
    }

    /**
     * Same resolution as getOrganizationId; for example, userId "abc" yields a User whose only set
     * field is id "abc".
     */
    public User getUserId() {
        if (userId instanceof LinkedTreeMap) {
            return (User) JSONSerializer.getInstance()
                    .from((LinkedTreeMap) userId, User.class);
        } else if (userId instanceof User) {
            return (User) userId;
        }else if (userId instanceof String) {
            User user = new User();
            user.setId(userId.toString());
            return user;
        }
        return null;
    }

    public void setUserId(Object userId) {
        this.userId = userId;
    }

    public String getLicenseNum() {
        return licenseNum;
    }

    public void setLicenseNum(String licenseNum) {
        this.licenseNum = licenseNum;
    }

    public double getBookingFee() {
        return bookingFee;
    }

    public void setBookingFee(double bookingFee) {
        this.bookingFee = bookingFee;
    }

    public double getMaxSearchRadius() {
        return maxSearchRadius;
    }

    public void setMaxSearchRadius(double maxSearchRadius) {
        this.maxSearchRadius = maxSearchRadius;
    }

    public Date getDeletedAt() {
        return deletedAt;
    }

    public void setDeletedAt(Date deletedAt) {
        this.deletedAt = deletedAt;
    }

    public int getRequestsReceived() {
        return requestsReceived;
    }

    public void setRequestsReceived(int requestsReceived) {
        this.requestsReceived = requestsReceived;
    }

    public int getRequestsAccepted() {
        return requestsAccepted;
    }

    public void setRequestsAccepted(int requestsAccepted) {
        this.requestsAccepted = requestsAccepted;
    }

    public int getRequestsDeclined() {
        return requestsDeclined;
    }

    public void setRequestsDeclined(int requestsDeclined) {
        this.requestsDeclined = requestsDeclined;
    }

    public int getRequestsHired() {
        return requestsHired;
    }

    public void setRequestsHired(int requestsHired) {
        this.requestsHired = requestsHired;
    }

    public double getDriverRating() {
        return driverRating;
    }

    public void setDriverRating(double driverRating) {
        this.driverRating = driverRating;
    }

    public double getCredits() {
        return credits;
    }

    public void setCredits(double credits) {
        this.credits = credits;
    }

    /**
     * Reads ten values in exactly the order writeToParcel writes them: two strings, two doubles,
     * four ints, two doubles. A new field must go at the same position in both methods.
     */
    protected Driver(Parcel in) {
        id = in.readString();
        licenseNum = in.readString();
        bookingFee = in.readDouble();
        maxSearchRadius = in.readDouble();
        requestsReceived = in.readInt();
        requestsAccepted = in.readInt();
        requestsDeclined = in.readInt();
        requestsHired = in.readInt();
        driverRating = in.readDouble();
        credits = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The primitives need no null flag, unlike BookingArea's Double amounts. id and licenseNum may
     * be null, because writeString accepts null.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(licenseNum);
        dest.writeDouble(bookingFee);
        dest.writeDouble(maxSearchRadius);
        dest.writeInt(requestsReceived);
        dest.writeInt(requestsAccepted);
        dest.writeInt(requestsDeclined);
        dest.writeInt(requestsHired);
        dest.writeDouble(driverRating);
        dest.writeDouble(credits);
    }

    /**
     * Android uses this to rebuild Drivers, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<Driver> CREATOR = new Parcelable.Creator<Driver>() {
        public Driver createFromParcel(Parcel in) {
            return new Driver(in);
        }

        public Driver[] newArray(int size) {
            return new Driver[size];
        }
    };
}
