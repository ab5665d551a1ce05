/*
 * Chat line model for ChatKit: ChatMessage implements IMessage, and its nested ChatMessageUser
 * implements IUser. The chat list reads id, text, sender and time through their getters. Both
 * classes are Parcelable. Each Parcel constructor reads the fields in exactly the order its
 * writeToParcel writes them, and a message carries its user as a nested Parcelable.
 */
package co.beltenor.gleek.passenger;

import android.os.Parcel;
import android.os.Parcelable;

import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.IUser;

import java.util.Date;

/**
 * One chat line as shown by the chat list: id, decoded text, sender and creation time. Parcelable
 * so the chat page can keep its list across a restart.
 */
public class ChatMessage implements IMessage, Parcelable {

    private String id;
    private String text;
    private ChatMessageUser user;
    private Date createdAt;

    public ChatMessage() {
    }

    /**
     * Reads in the order writeToParcel writes. A missing date is written as -1.
     */
    protected ChatMessage(Parcel in) {
        // Order must match writeToParcel: id, text, user, then time. Reordering either side shifts
        // every later field.
        id = in.readString();
        text = in.readString();
        // ChatMessageUser's class loader is needed to find its CREATOR. A null user written by
        // writeParcelable reads back as null.
        user = in.readParcelable(ChatMessageUser.class.getClassLoader());
        long time = in.readLong();
        // -1 stands for no date, so a Date whose time is exactly -1 ms would come back as null.
        createdAt = time == -1 ? null : new Date(time);
    }

    /**
     * Parcelable requires this static CREATOR to rebuild messages and arrays of them from a
     * Parcel.
     */
    public static final Creator<ChatMessage> CREATOR = new Creator<ChatMessage>() {
        @Override
        public ChatMessage createFromParcel(Parcel in) {
            return new ChatMessage(in);
        }

        @Override
        public ChatMessage[] newArray(int size) {
            return new ChatMessage[size];
        }
    };

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public IUser getUser() {
        // Returned as IUser for ChatKit. The setter takes the concrete type because writeToParcel
        // needs a Parcelable user.
        return user;
    }

    public void setUser(ChatMessageUser user) {
        this.user = user;
    }

    @Override
    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public int describeContents() {
        // 0: the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(text);
        dest.writeParcelable(user, flags);
        dest.writeLong(createdAt != null ? createdAt.getTime() : -1);
    }

    /**
     * The sender of a chat line: user id, display name and avatar URL.
     */
    public static class ChatMessageUser implements IUser, Parcelable {

        private String id;
        private String name;
        private String avatar;

        public ChatMessageUser() {
        }

        /**
         * Reads id, name and avatar in the same order writeToParcel below writes them.
         */
        protected ChatMessageUser(Parcel in) {
            id = in.readString();
            name = in.readString();
            avatar = in.readString();
        }

        public static final Creator<ChatMessageUser> CREATOR = new Creator<ChatMessageUser>() {
            @Override
            public ChatMessageUser createFromParcel(Parcel in) {
                return new ChatMessageUser(in);
            }

            @Override
            public ChatMessageUser[] newArray(int size) {
                return new ChatMessageUser[size];
            }
        };

        @Override
        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        @Override
        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(name);
            dest.writeString(avatar);
        }
    }
}
