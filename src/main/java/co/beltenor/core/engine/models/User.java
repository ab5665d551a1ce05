package co.beltenor.core.engine.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A user account. Field names are the server's JSON keys, because users arrive nested as Gson maps
 * and are re-read with JSONSerializer. password is only sent, never read back, and is not
 * parcelled.
 */
public class User implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String username;
    private String firstName;
    private String lastName;
    private String fullname;
    private String mobileNum;
    private String email;
    private String profilePicUrl;
    private String password;
    private double rating;
    private PassengerStats passengerStats;

    public User() {
    }

    /**
     * Reads in the order writeToParcel writes. passengerStats is preceded by a presence flag.
     */
    protected User(Parcel in) {
        id = in.readString();
        username = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        fullname = in.readString();
        mobileNum = in.readString();
        email = in.readString();
        profilePicUrl = in.readString();
        rating = in.readDouble();
        if (in.readInt() == 1) {
            passengerStats = new PassengerStats();
            passengerStats.tripCount = in.readInt();
        }
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * The server's fullname when it sent one; otherwise first and last name joined by a space,
     * leaving out whichever is null. Null when all three are null.
     */
    public String getFullname() {
        if (fullname != null)
            return fullname;
        if (firstName == null && lastName == null)
            return null;
        if (firstName == null)
            return lastName;
        if (lastName == null)
            return firstName;
        return firstName + " " + lastName;
    }

    public String getMobileNum() {
        return mobileNum;
    }

    public void setMobileNum(String mobileNum) {
        this.mobileNum = mobileNum;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public double getRating() {
        return rating;
    }

    public PassengerStats getPassengerStats() {
        return passengerStats;
    }

    public void setPassengerStats(PassengerStats passengerStats) {
        this.passengerStats = passengerStats;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(username);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(fullname);
        dest.writeString(mobileNum);
        dest.writeString(email);
        dest.writeString(profilePicUrl);
        dest.writeDouble(rating);
        if (passengerStats != null) {
            dest.writeInt(1);
            dest.writeInt(passengerStats.tripCount);
        } else {
            dest.writeInt(0);
        }
    }

    /**
     * The body of GET passengerstats/{id}.
     */
    public static class PassengerStats implements Serializable {

        private static final long serialVersionUID = 1L;

        private int tripCount;

        public int getTripCount() {
            return tripCount;
        }
    }
}
