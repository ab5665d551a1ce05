/*
 * Holds one chat message with sender, recipient, room, timestamps and a free-form payload, and
 * carries it between Android components as a Parcelable or through Java serialization. to, from
 * and room are typed Object so they keep whatever deserialization put there, such as a bare id
 * string or a nested map; getTo, getFrom and getRoom turn each of these forms into one result type
 * when read. writeToParcel and the Parcel constructor must handle fields in the same order, and a
 * null date travels as -1.
 */
package co.beltenor.core.engine.messaging;

import android.os.Parcel;
import android.os.Parcelable;

import co.beltenor.core.engine.models.User;
import co.beltenor.core.utils.JSONSerializer;

import com.google.gson.internal.LinkedTreeMap;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Message implements Parcelable, Serializable {

    //region Parcelable implementation

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Field order here must match the reads in Message(Parcel) one for one; destination and
        // room are not written, so they are null after a round trip.
        dest.writeString(id);
        // getTo and getFrom convert first, so a string id or map is written as a User parcel and
        // read back as a User.
        dest.writeParcelable(getTo(), flags);
        dest.writeParcelable(getFrom(), flags);
        dest.writeString(source);
        dest.writeString(type);
        // Every payload value must itself be Serializable, or writing the parcel throws.
        dest.writeSerializable(payload);

        // A null date becomes -1, which the reading constructor maps back to null.
        dest.writeLong(createdAt != null ? createdAt.getTime() : -1);
        dest.writeLong(updatedAt != null ? updatedAt.getTime() : -1);
        dest.writeLong(deliveredAt != null ? deliveredAt.getTime() : -1);
        dest.writeLong(seenAt != null ? seenAt.getTime() : -1);

    }

    public Message() {}

    protected Message(Parcel in) {

        id = in.readString();
        to = in.readParcelable(User.class.getClassLoader());
        from =in.readParcelable(User.class.getClassLoader());
        source = in.readString();
        type = in.readString();
        payload = (HashMap<String, Object>) in.readSerializable();

        long tmpCreatedAt = in.readLong();
        createdAt = tmpCreatedAt == -1 ? null : new Date(tmpCreatedAt);

        long tmpUpdatedAt = in.readLong();
        updatedAt = tmpUpdatedAt == -1 ? null :new Date(tmpUpdatedAt) ;

        long tmpDeliveredAt = in.readLong();
        deliveredAt = tmpDeliveredAt == -1 ? null :new Date(tmpDeliveredAt) ;

        long tmpSeenAt = in.readLong();
        seenAt = tmpSeenAt == -1 ? null :new Date(tmpSeenAt) ;

    }

    /**
     * Android builds messages from a parcel through this creator; newArray serves typed arrays.
     */
    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    //endregion

    private static final long serialVersionUID = 123456789L;

    private String id;
    /**
     * Gson leaves a nested JSON object in an Object field as a LinkedTreeMap, and a plain id as a
     * String; read them through getTo and getFrom.
     */
    private Object to, from;
    private String source, destination;
    private String type;
    private HashMap<String, Object> payload;
    private Date createdAt, updatedAt, deliveredAt, seenAt;
    private Object room;

    public String getId () {
        return id;
    }
    public void setId (String id) {
        this.id = id;
    }

    /**
     * A map is converted through JSONSerializer, a User is returned as is, a string id gives a new
     * User with only that id set, and anything else, null included, gives null.
     */
    public User getTo () {
        if (this.to instanceof LinkedTreeMap) {
            return (User) JSONSerializer.getInstance().from((LinkedTreeMap) this.to, User.class);
        }
        if (this.to instanceof User) {
            return (User) this.to;
        }
        if (this.to instanceof String) {
            User user = new User();
            user.setId(this.to.toString());
            return user;
        }
        return null;
    }

    public void setTo (Object to) {
        this.to = to;
    }

    public User getFrom () {
        if (this.from instanceof LinkedTreeMap) {
            return (User) JSONSerializer.getInstance().from((LinkedTreeMap) this.from, User.class);
        }
        if (this.from instanceof User) {
            return (User) this.from;
        }
        if (this.from instanceof String) {
            User user = new User();
            user.setId(this.from.toString());
            return user;
        }
        return null;
    }

    public void setFrom (Object from) {
        this.from = from;
    }

    public String getSource () {
        return source;
    }
    public void setSource (String source) {
        this.source = source;
    }

    public String getDestination () {
        return destination;
    }

    public void setDestination (String destination) {
        this.destination = destination;
    }

    public String getType () {
        return this.type;
    }
    public void setType (String type) {
        this.type = type;
    }

    public HashMap<String, Object> getPayload () {
        return this.payload;
    }
    public void setPayload (HashMap<String, Object> payload) {
        this.payload = payload;
    }

    public Date getCreatedAt () {
        return this.createdAt;
    }
    public void setCreatedAt (Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt () {
        return this.updatedAt;
    }
    public void setUpdatedAt (Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Date getDeliveredAt () {
        return this.deliveredAt;
    }
    public void setDeliveredAt (Date deliveredAt) {
        this.deliveredAt = deliveredAt;
    }

    public Date getSeenAt () {
        return this.seenAt;
    }
    public void setSeenAt (Date seenAt) {
        this.seenAt = seenAt;
    }

    /**
     * A String room is returned as is and null gives ""; any other value is turned to text, parsed
     * as JSON and its id read, so {"id":"r7"} gives "r7".
     */
    public String getRoom () {
        return room instanceof String ? room.toString() : (room != null) ? getString(room.toString(), "id") : "";
    }

    /**
     * A parse failure or missing key throws JSONException, which is caught, printed and turned
     * into "", so callers never see the exception.
     */
    private String getString(String json , String key){
        try {
            JSONObject jsonObject = new JSONObject(json);
            return jsonObject.getString(key);

        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
    /**
     * Only a String can be set here, and getRoom returns it unchanged.
     */
    public void setRoom (String room) {
        this.room = room;
    }

    @Override
    public String toString() {
        return "Message{" +
                "id='" + id + '\'' +
                ", to=" + to +
                ", from=" + from +
                ", source='" + source + '\'' +
                ", destination='" + destination + '\'' +
                ", type='" + type + '\'' +
                ", payload=" + payload +
                ", createdAt=" + createdAt +
                ", updatedAt=" + updatedAt +
                ", deliveredAt=" + deliveredAt +
                ", seenAt=" + seenAt +
                ", room=" + room +
                '}';
    }
}
