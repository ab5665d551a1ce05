/*
 * Holds one progress record for an incentive: incentive, user and driver ids, a whole-number
 * currentValue, a float progress, a list of progression values, a list of dates, updated,
 * effective and expiry times, a Reward, and a copy of the incentive. It is a plain holder that
 * callers fill through setters and read through getters, with no logic linking the fields. It
 * implements both Serializable and Parcelable, and CREATOR sends parcel reads to the protected
 * Parcel constructor. Several getters return Object rather than the field's declared type, so
 * callers cast the result.
 */
package co.beltenor.core.engine.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class IncentiveProgress implements Parcelable, Serializable {
    /**
     * Fixed stream version for Java serialization; changing it makes instances serialized under
     * the old value fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 123456789L;
    private String incentiveId;
    private String userId;
    private String driverId;
    private Integer currentValue;
    private float progress;
    private ArrayList<Float> progression;
    /**
     * Backs both the getDateRange/setDateRange and getDateRanges/setDateRanges pairs, so a write
     * through either pair is seen by both.
     */
    private ArrayList<Date> dateRange;
    private Date updatedAt;
    private Date expiresAt;
    private Date effectiveAt;
    private Reward rewardClaims;



    private Incentive incentiveCopy;
    private String id;
    public void setIncentiveId(String id) {
        this.incentiveId = id;
    }
    public void setUserId(String id) {
        this.userId = id;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public ArrayList<Date> getDateRange() {
        return dateRange;
    }

    public void setDateRange(ArrayList<Date> dateRange) {
        this.dateRange = dateRange;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns Object though the field is an Incentive, so callers must cast; getRewardClaims,
     * getIncentiveId and getUserId likewise return Object.
     */
    public Object getIncentiveCopy() {
        return incentiveCopy;
    }

    public void setIncentiveCopy(Incentive incentiveCopy) {
        this.incentiveCopy = incentiveCopy;
    }

    public Object getRewardClaims() {
        return rewardClaims;
    }

    public void setRewardClaims(Reward rewardClaims) {
        this.rewardClaims = rewardClaims;
    }

    public Object getIncentiveId() {
        return incentiveId;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public ArrayList<Float> getProgression() {
        return progression;
    }

    public void setProgression(ArrayList<Float> progression) {
        this.progression = progression;
    }

    public ArrayList<Date> getDateRanges() {
        return dateRange;
    }

    public void setDateRanges(ArrayList<Date> dateRange) {
        this.dateRange = dateRange;
    }

    public Object getUserId() {
        return userId;
    }

    public Integer getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(Integer currentValue) {
        this.currentValue = currentValue;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public Date getExpiresAt() {
        return expiresAt;
    }

    public void setExpiresAt(Date expiresAt) {
        this.expiresAt = expiresAt;
    }

    public Date getEffectiveAt() {
        return effectiveAt;
    }

    public void setEffectiveAt(Date effectiveAt) {
        this.effectiveAt = effectiveAt;
    }

    /**
     * Concatenates every field, and nested values render through their own toString; rewardClaims
     * therefore shows Reward's default class-and-hash form, or null when unset.
     */
    @Override
    public String toString() {
        return "IncentiveProgress{" +
                "incentiveId=" + incentiveId +
                ", userId=" + userId +
                ", driverId=" + driverId +
                ", currentValue=" + currentValue +
                ", progress=" + progress +
                ", progression=" + progression +
                ", dateRange=" + dateRange +
                ", updatedAt=" + updatedAt +
                ", expiresAt=" + expiresAt +
                ", effectiveAt=" + effectiveAt +
                ", rewardClaims=" + rewardClaims +
                ", incentiveCopy=" + incentiveCopy +
                ", id='" + id + '\'' +
                '}';
    }



    /**
     * Android rebuilds instances from a parcel through this, each via the protected Parcel
     * constructor; newArray only allocates an empty array of the requested size.
     */
    public static final Parcelable.Creator<IncentiveProgress> CREATOR =
            new Parcelable.Creator<IncentiveProgress>() {
                public IncentiveProgress createFromParcel(Parcel in) {
                    return new IncentiveProgress(in);
                }
                public IncentiveProgress[] newArray(int size) {
                    return new IncentiveProgress[size];
                }
            };
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    protected IncentiveProgress(Parcel in) {


    }
}
