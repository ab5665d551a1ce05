package co.beltenor.core.engine.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * A promo code. value is the discount; the promo is active from effectiveAt until expiresAt.
 * An empty Promo (none applied) has the code "".
 */
public class Promo implements Parcelable {

    private String id;
    private String code = "";
    private float value;
    private Date effectiveAt;
    private Date expiresAt;

    public Promo() {
    }

    /**
     * Reads in the order writeToParcel writes. -1 stands for a null date.
     */
    protected Promo(Parcel in) {
        id = in.readString();
        code = in.readString();
        value = in.readFloat();
        long tmpEffectiveAt = in.readLong();
        effectiveAt = tmpEffectiveAt == -1 ? null : new Date(tmpEffectiveAt);
        long tmpExpiresAt = in.readLong();
        expiresAt = tmpExpiresAt == -1 ? null : new Date(tmpExpiresAt);
    }

    public static final Creator<Promo> CREATOR = new Creator<Promo>() {
        @Override
        public Promo createFromParcel(Parcel in) {
            return new Promo(in);
        }

        @Override
        public Promo[] newArray(int size) {
            return new Promo[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public float getValue() {
        return value;
    }

    public Date getEffectiveAt() {
        return effectiveAt;
    }

    public Date getExpiresAt() {
        return expiresAt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(code);
        dest.writeFloat(value);
        dest.writeLong(effectiveAt != null ? effectiveAt.getTime() : -1);
        dest.writeLong(expiresAt != null ? expiresAt.getTime() : -1);
    }
}
