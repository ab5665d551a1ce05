/*
 * Holds a reward tied to a goal: the reward amount, when it was claimed and a claimedFrom string,
 * all exposed through getters and setters, and marked both Parcelable and Serializable.
 */
package co.beltenor.core.engine.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.Date;

public class Reward implements Parcelable, Serializable {
    /**
     * Android rebuilds instances through this, each via the protected Parcel constructor.
     */
    public static final Parcelable.Creator<Reward> CREATOR =
            new Parcelable.Creator<Reward>() {
                public Reward createFromParcel(Parcel in) {
                    return new Reward(in);
                }
                public Reward[] newArray(int size) {
                    return new Reward[size];
                }
            };
    private Integer goal;
    private Integer reward;
    private Date claimedAt;
    private String claimedFrom;

    public Integer getGoal() {
        return goal;
    }

    public void setGoal(Integer goal) {
        this.goal = goal;
    }

    public Integer getReward() {
        return reward;
    }

    public void setReward(Integer reward) {
        this.reward = reward;
    }

    public Date getClaimedAt() {
        return claimedAt;
    }

    public void setClaimedAt(Date claimedAt) {
        this.claimedAt = claimedAt;
    }

    public String getClaimedFrom() {
        return claimedFrom;
    }

    public void setClaimedFrom(String claimedFrom) {
        this.claimedFrom = claimedFrom;
    }

    /**
     * Delegates to Object.toString, giving the class name and hash code rather than field values;
     * IncentiveProgress.toString prints rewardClaims in this form.
     */
    @NonNull
    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    protected Reward(Parcel in) {
    }
}
