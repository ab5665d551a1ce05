/*
 * Carries a booking area's id, name, location, created and updated dates, and four optional
 * amounts: fee, minimum tip, and two shares. It moves between Android components as a Parcel.
 * writeToParcel and the Parcel constructor must agree on order: id, name, location, then each
 * amount preceded by a presence byte. Only id, name, location and the four amounts are written to
 * the parcel.
 */
package co.beltenor.core.engine.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class BookingArea implements Parcelable {
    private String id;
    private String name;
    private Coordinates location;
    private Date createdAt;
    private Date updateAt;
    /**
     * Boxed Doubles, so each amount can be absent; the parcel code keeps that absence with a flag
     * byte.
     */
    private Double bookingFee;
    private Double minimumTip;
    private Double bookingOperatorShare;
    private Double bookingBeltenorShare;

    /**
     * Leaves every field null; values are supplied through the setters.
     */
    public BookingArea() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Coordinates getLocation() {
        return location;
    }

    public void setLocation(Coordinates location) {
        this.location = location;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(Date updateAt) {
        this.updateAt = updateAt;
    }

    public Double getBookingFee() {
        return bookingFee;
    }

    public void setBookingFee(Double bookingFee) {
        this.bookingFee = bookingFee;
    }

    public Double getMinimumTip() {
        return minimumTip;
    }

    public void setMinimumTip(Double minimumTip) {
        this.minimumTip = minimumTip;
    }

    public Double getBookingOperatorShare() {
        return bookingOperatorShare;
    }

    public void setBookingOperatorShare(Double bookingOperatorShare) {
        this.bookingOperatorShare = bookingOperatorShare;
    }

    public Double getBookingBeltenorShare() {
        return bookingBeltenorShare;
    }

    public void setBookingBeltenorShare(Double bookingBeltenorShare) {
        this.bookingBeltenorShare = bookingBeltenorShare;
    }

    /**
     * Reads in exactly the order writeToParcel writes. Moving any read shifts every later value.
     * Coordinates' class loader lets the nested location find its CREATOR.
     */
    protected BookingArea(Parcel in) {
        id = in.readString();
        name = in.readString();
        location = in.readParcelable(Coordinates.class.getClassLoader());
        // A 0 byte means the amount was null and no double follows; any other byte is followed by
        // the value. For example, fee 2.5 and tip null are written as 1, 2.5, 0 and read back as
        // 2.5 and null.
        if (in.readByte() == 0) {
            bookingFee = null;
        } else {
            bookingFee = in.readDouble();
        }
        if (in.readByte() == 0) {
            minimumTip = null;
        } else {
            minimumTip = in.readDouble();
        }
        if (in.readByte() == 0) {
            bookingOperatorShare = null;
        } else {
            bookingOperatorShare = in.readDouble();
        }
        if (in.readByte() == 0) {
            bookingBeltenorShare = null;
        } else {
            bookingBeltenorShare = in.readDouble();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeParcelable(location, flags);
        // writeDouble takes a primitive, so a null Double would fail on unboxing; the flag byte
        // avoids that and tells the reader whether a double follows.
        if (bookingFee == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(bookingFee);
        }
        if (minimumTip == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(minimumTip);
        }
        if (bookingOperatorShare == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(bookingOperatorShare);
        }
        if (bookingBeltenorShare == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(bookingBeltenorShare);
        }
    }

    /**
     * Android uses this to rebuild BookingArea objects, and arrays of them, from a Parcel.
     */
    public static final Creator<BookingArea> CREATOR = new Creator<BookingArea>() {
        @Override
        public BookingArea createFromParcel(Parcel in) {
            return new BookingArea(in);
        }

        @Override
        public BookingArea[] newArray(int size) {
            return new BookingArea[size];
        }
    };
}
