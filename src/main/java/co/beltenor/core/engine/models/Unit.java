/*
 * Represents a unit record that Gson can fill from JSON and Android can pass between components as
 * a Parcelable. Most fields are plain values with getters and setters; organizationId alone is
 * stored as Object because it may arrive as a bare id string, a JSON map or a built Organization,
 * and getOrganizationId turns each of these into an Organization. writeToParcel and the Parcel
 * constructor must mirror each other field by field, and because the parcel stores the converted
 * Organization, a Unit read back from a parcel holds an Organization in that field.
 */
package co.beltenor.core.engine.models;

import android.os.Parcel;
import android.os.Parcelable;

import co.beltenor.core.utils.JSONSerializer;

import com.google.gson.internal.LinkedTreeMap;

import java.util.Date;

public class Unit implements Parcelable {

    private String id;
    private String plateNum;
    private String bodyNum1;
    private String bodyNum2;
    private String caseNum;
    private String manufacturer;
    private String model;
    private String deviceNum;
    private String mobileNum;
    private double bookingFee;
    private String bookingCurrency;
    /**
     * Left as Object so Gson keeps whatever the JSON has: a string id, or a nested object, which
     * Gson stores as a LinkedTreeMap.
     */
    private Object organizationId;
    private Date deletedAt;

    public Unit() {
    }

    /**
     * Must read in exactly the order writeToParcel writes. A new field goes at the same position
     * in both. deletedAt is written last and comes back null only if it was null.
     */
    protected Unit(Parcel in) {
        id = in.readString();
        plateNum = in.readString();
        bodyNum1 = in.readString();
        bodyNum2 = in.readString();
        caseNum = in.readString();
        manufacturer = in.readString();
        model = in.readString();
        deviceNum = in.readString();
        mobileNum = in.readString();
        bookingFee = in.readDouble();
        bookingCurrency = in.readString();
        // Reads the Organization that writeToParcel wrote, using Organization's class loader to
        // find its creator; the field then holds an Organization or null rather than the original
        // string or map.
        organizationId = in.readParcelable(Organization.class.getClassLoader());
        deletedAt = (Date) in.readSerializable();
    }

    /**
     * Android uses this to rebuild Units from a parcel and to allocate arrays of them.
     */
    public static final Creator<Unit> CREATOR = new Creator<Unit>() {
        @Override
        public Unit createFromParcel(Parcel in) {
            return new Unit(in);
        }

        @Override
        public Unit[] newArray(int size) {
            return new Unit[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Converts on each call: a JSON map is handed to JSONSerializer to build an Organization, an
     * Organization is returned as is, and a string becomes a new Organization with only its id
     * set; any other type, or null, gives null. In the string case a fresh object is built every
     * time, so edits to the returned Organization are not kept in this Unit.
     */
    public Organization getOrganizationId() {

        if (organizationId instanceof LinkedTreeMap)
            return JSONSerializer.getInstance().from(((LinkedTreeMap) organizationId), Organization.class);
        if (organizationId instanceof Organization)
            return (Organization) organizationId;
        if (organizationId instanceof String) {
            Organization organization = new Organization();
            organization.setId(organizationId.toString());

            return organization;
        }

        return null;
    }

    public void setOrganizationId(Object organizationId) {
        this.organizationId = organizationId;
    }

    public String getPlateNum() {
        return plateNum;
    }

    public void setPlateNum(String plateNum) {
        this.plateNum = plateNum;
    }

    public String getBodyNum1() {
        return bodyNum1;
    }

    public void setBodyNum1(String bodyNum) {
        this.bodyNum1 = bodyNum;
    }

    public String getBodyNum2() {
        return bodyNum2;
    }

    public void setBodyNum2(String bodyNum2) {
        this.bodyNum2 = bodyNum2;
    }

    public String getCaseNum() {
        return caseNum;
    }

    public void setCaseNum(String caseNum) {
        this.caseNum = caseNum;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getFullModel() {
        // Null parts become empty strings and the space is always kept, so manufacturer X with no
        // model gives "X " and both null give a single space.
        return (manufacturer != null ? manufacturer : "") + " " + (model != null ? model : "");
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

    public double getBookingFee() {
        return bookingFee;
    }

    public void setBookingFee(double bookingFee) {
        this.bookingFee = bookingFee;
    }

    public String getBookingCurrency() {
        return bookingCurrency;
    }

    public void setBookingCurrency(String bookingCurrency) {
        this.bookingCurrency = bookingCurrency;
    }

    public Date getDeletedAt() {
        return deletedAt;
    }

    public void setDeletedAt(Date deletedAt) {
        this.deletedAt = deletedAt;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(plateNum);
        dest.writeString(bodyNum1);
        dest.writeString(bodyNum2);
        dest.writeString(caseNum);
        dest.writeString(manufacturer);
        dest.writeString(model);
        dest.writeString(deviceNum);
        dest.writeString(mobileNum);
        dest.writeDouble(bookingFee);
        dest.writeString(bookingCurrency);
        // Writes the converted Organization rather than the raw field, since a String or
        // LinkedTreeMap cannot be written as a Parcelable; this relies on Organization
        // implementing Parcelable.
        dest.writeParcelable(getOrganizationId(), flags);
        // Date is Serializable, so deletedAt goes through Java serialization; a null is written as
        // null and read back as null by the constructor.
        dest.writeSerializable(deletedAt);
    }
}
