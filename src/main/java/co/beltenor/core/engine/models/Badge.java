/*
 * Holds image metadata for a badge: public id, version, signature, placeholder flag, tags, type,
 * plain and secure URLs, and an etag. It exposes only getters. Its one constructor takes a Parcel
 * and is protected, so only this package or subclasses can create one directly.
 */
package co.beltenor.core.engine.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class Badge implements Parcelable, Serializable {

    private String public_id;
    private String version;
    private String signature;
    private Boolean placeholder;
    private ArrayList<String> tags;
    private String type;
    private String url;
    private String secure_url;
    private String etag;

    public String getPublic_id() {
        return public_id;
    }

    public String getVersion() {
        return version;
    }

    public String getSignature() {
        return signature;
    }

    public Boolean getPlaceholder() {
        return placeholder;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getSecure_url() {
        return secure_url;
    }

    public String getEtag() {
        return etag;
    }

    protected Badge(Parcel in) {
    }

    /**
     * Zero signals that the parceled form contains no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Android calls this to rebuild a Badge, or a typed array of them, from a Parcel through the
     * protected constructor.
     */
    public static final Parcelable.Creator<Badge> CREATOR = new Parcelable.Creator<Badge>() {
        @Override
        public Badge createFromParcel(Parcel in) {
            return new Badge(in);
        }

        @Override
        public Badge[] newArray(int size) {
            return new Badge[size];
        }
    };

    /**
     * Prints every field for logging. Tags use ArrayList's own formatting, and null fields print
     * as "null".
     */
    @Override
    public String toString() {
        return "Badge{" +
                "public_id='" + public_id + '\'' +
                ", version='" + version + '\'' +
                ", signature='" + signature + '\'' +
                ", placeholder=" + placeholder +
                ", tags=" + tags +
                ", type='" + type + '\'' +
                ", url='" + url + '\'' +
                ", secure_url='" + secure_url + '\'' +
                ", etag='" + etag + '\'' +
                '}';
    }
}
