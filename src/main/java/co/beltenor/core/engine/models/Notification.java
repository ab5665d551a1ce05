package co.beltenor.core.engine.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.List;

/**
 * A news item or notice from GET notifications. type "popup" is shown as a dialog; readAt is null
 * until the user has read it.
 */
public class Notification implements Parcelable {

    private String id;
    private String title;
    private String content;
    private String markdown;
    private String banner;
    private String type;
    private Date createdAt;
    private Date readAt;
    private List<NotificationButton> buttons;

    public Notification() {
    }

    /**
     * Reads in the order writeToParcel writes. -1 stands for a null date.
     */
    protected Notification(Parcel in) {
        id = in.readString();
        title = in.readString();
        content = in.readString();
        markdown = in.readString();
        banner = in.readString();
        type = in.readString();
        long tmpCreatedAt = in.readLong();
        createdAt = tmpCreatedAt == -1 ? null : new Date(tmpCreatedAt);
        long tmpReadAt = in.readLong();
        readAt = tmpReadAt == -1 ? null : new Date(tmpReadAt);
        buttons = in.createTypedArrayList(NotificationButton.CREATOR);
    }

    public static final Creator<Notification> CREATOR = new Creator<Notification>() {
        @Override
        public Notification createFromParcel(Parcel in) {
            return new Notification(in);
        }

        @Override
        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getMarkdown() {
        return markdown;
    }

    public String getBanner() {
        return banner;
    }

    public String getType() {
        return type;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getReadAt() {
        return readAt;
    }

    public List<NotificationButton> getButtons() {
        return buttons;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(markdown);
        dest.writeString(banner);
        dest.writeString(type);
        dest.writeLong(createdAt != null ? createdAt.getTime() : -1);
        dest.writeLong(readAt != null ? readAt.getTime() : -1);
        // A null list is written as such and reads back as null.
        dest.writeTypedList(buttons);
    }

    /**
     * A button under a notification: its label and the link it opens.
     */
    public static class NotificationButton implements Parcelable {

        private String text;
        private String link;

        public NotificationButton() {
        }

        protected NotificationButton(Parcel in) {
            text = in.readString();
            link = in.readString();
        }

        public static final Creator<NotificationButton> CREATOR = new Creator<NotificationButton>() {
            @Override
            public NotificationButton createFromParcel(Parcel in) {
                return new NotificationButton(in);
            }

            @Override
            public NotificationButton[] newArray(int size) {
                return new NotificationButton[size];
            }
        };

        public String getText() {
            return text;
        }

        public String getLink() {
            return link;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(text);
            dest.writeString(link);
        }
    }
}
