/*
 * Shows notifications in a RecyclerView, one row each. addAll appends entries and clear empties
 * the list, and both trigger a full rebind. onCreateViewHolder captures the row's original title
 * and body colours once. onBindViewHolder restores those colours before greying out read items, so
 * the first created holder supplies the unread style for every row. A row tap goes to the listener
 * set through setEventListener, if there is one.
 */
package co.beltenor.gleek.passenger.adapters;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.beltenor.core.engine.models.Notification;
import co.beltenor.core.utils.DateUtil;
import co.beltenor.gleek.passenger.R;
import co.beltenor.gleek.passenger.adapters.viewholders.NotificationViewHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationViewHolder>{

    /**
     * Receives the notification whose row was tapped.
     */
    public interface NotificationItemEventListener{
        void onTripClicked(Notification notif);
    }

    private ArrayList<Notification> notifications;
    private NotificationItemEventListener eventListener;
    private ColorStateList defaultTitleColors;
    private ColorStateList defaultBodyColors;

    public NotificationsAdapter(){
        notifications = new ArrayList<>();
    }

    @NonNull
    @Override
    public NotificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.v3_component_notification_row,
                parent, false);
        NotificationViewHolder holder = new NotificationViewHolder(v);
        // Only the first holder's colours are kept, and they serve as the unread style for every
        // later bind.
        if(defaultTitleColors == null){
            defaultTitleColors = holder.getNotifTitle().getTextColors();
            defaultBodyColors = holder.getNotifBody().getTextColors();
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationViewHolder holder, final int index) {
        final Notification notification = notifications.get(index);


        // bind data to the views
        holder.getNotifTitle().setTextColor(defaultTitleColors);
        // Together with the title reset just above, this restores the unread colours because
        // holders are reused. Without it, a row once bound to a read item would stay grey after
        // being rebound to an unread one.
        holder.getNotifBody().setTextColor(defaultBodyColors);
        if(notification.getTitle() != null ){
            holder.getNotifTitle().setText(notification.getTitle());
            // A non-null read time marks the notification as read, and read items are drawn in a
            // fixed grey.
            if(notification.getReadAt() != null){
                holder.getNotifTitle().setTextColor(Color.parseColor("#7C7C7C"));
            }
        }else{
            holder.getNotifTitle().setText("No Title");
        }

        if(notification.getContent() != null ){
            holder.getNotifBody().setText(notification.getContent());
            if(notification.getReadAt() != null){
                holder.getNotifBody().setTextColor(Color.parseColor("#7C7C7C"));
            }
        }else{
            holder.getNotifBody().setText("");
        }

        // The creation time is turned into a string by DateUtil.toIsoDate and parsed back with
        // this pattern in GMT. If parsing fails, the stack trace is printed and time stays 0.
        SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        spf.setTimeZone(TimeZone.getTimeZone("GMT"));
        long time = 0;
        try {
            Date newDate = spf.parse(DateUtil.toIsoDate(notification.getCreatedAt()));
            time = newDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }



        // Read and unread items get different icons, using the same read-time test as the text
        // colours.
        if(notification.getReadAt() != null){
            holder.getNotifIcon().setImageResource(R.drawable.v3_icon_notification_inactive);
        }else{
            holder.getNotifIcon().setImageResource(R.drawable.v3_icon_notification_active);
        }

        // With minute granularity, an item created five minutes before now renders as a relative
        // phrase such as "5 minutes ago".
        CharSequence ago =
                DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);


        // The relative text is set only when the notification has a creation time.
        if(notification.getCreatedAt() != null){
            holder.getNotifDate().setText(ago) ;
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(eventListener != null){
                    // The index captured at bind time is looked up again when the row is tapped,
                    // so the listener gets whatever entry sits at that position at click time.
                    eventListener.onTripClicked(notifications.get(index));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public void setEventListener(NotificationItemEventListener eventListener){
        this.eventListener = eventListener;
    }

    /**
     * Appends to the existing entries rather than replacing them, so a reload needs clear first.
     */
    public void addAll(List<Notification> notifications){
        this.notifications.addAll(notifications);
        notifyDataSetChanged();
    }

    public void clear(){
        this.notifications.clear();
        notifyDataSetChanged();
    }
}
