/*
 * Shows notifications as rows with title, body, banner image and a relative creation time. The
 * context is captured when a row view is created and used by Picasso when binding, so a row must
 * be created before any bind. Notifications live in an internal list changed only by addAll and
 * clear. Row taps go to the listener through onTripClicked.
 */
package co.beltenor.gleek.passenger.adapters;

import android.content.Context;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.beltenor.core.engine.models.Notification;
import co.beltenor.core.utils.DateUtil;
import co.beltenor.gleek.passenger.R;
import co.beltenor.gleek.passenger.adapters.viewholders.NewsFeedViewHolder;

import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class NewsFeedAdapter extends RecyclerView.Adapter<NewsFeedViewHolder> {

    private ArrayList<Notification> notifications = new ArrayList<>();
    private Uri notificationUri;
    private NotificationItemEventListener eventListener;
    private Context context;

    private static final String TAG = "";

    public NewsFeedAdapter() {
    }

    @NonNull
    @Override
    public NewsFeedViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.v3_component_newsfeed_row, viewGroup, false);
        // Each newly created row overwrites this with its parent's context.
        context = viewGroup.getContext();

        return new NewsFeedViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final NewsFeedViewHolder holder, final int i) {

        Notification notification = notifications.get(i);

        if (notification.getTitle() != null) {
            holder.getNotifTitle().setText(notification.getTitle());
        } else {
            // A missing title shows "No Title"; missing content clears the body.
            holder.getNotifTitle().setText("No Title");
        }

        if (notification.getContent() != null) {
            holder.getNotifBody().setText(notification.getContent());
        } else {
            holder.getNotifBody().setText("");
        }

        // A null, empty or whitespace-only banner loads nothing and shows the default news image,
        // as a failed load does.
        if (notification.getBanner() != null &&
                !notification.getBanner().trim().equals("")) {

            if (notification.getBanner() != null &&
                    !notification.getBanner().trim().equals("")) {
                Picasso.with(context).load(notification.getBanner())
                        .error(R.drawable.v3_default_news_image)
                        .into(holder.getNotifImage());

            }
        } else {
            // Any pending load for this reused image view is cancelled first, so a banner still
            // loading for an earlier row does not replace the default image.
            Picasso.with(context).cancelRequest(holder.getNotifImage());
            holder.getNotifImage().setImageResource(R.drawable.v3_default_news_image);
        }

        // Matches timestamps with milliseconds and a literal Z, read in GMT. A new formatter is
        // made on every bind.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        // then starts at 0 and stays 0 if parsing throws.
        long then = 0, now;

        try {
            // Parse the creation date as an ISO date in GMT
            then = dateFormat.parse(DateUtil.toIsoDate(notification.getCreatedAt())).getTime();

        } catch (ParseException e) {
            e.printStackTrace();
        }

        now = System.currentTimeMillis();

        // The span is rounded to minutes, so a time 90 minutes ago reads "1 hour ago".
        CharSequence cs = DateUtils.getRelativeTimeSpanString(then, now, DateUtils.MINUTE_IN_MILLIS);

        // The date text is set only for a non-null creation time; otherwise the view keeps its
        // current text.
        if (notification.getCreatedAt() != null) {
            holder.getNotifDate().setText(cs);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventListener != null) {
                    // The item is looked up by the bound position i when the click happens.
                    eventListener.onTripClicked(notifications.get(i));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    public void setEventListener(NotificationItemEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void addAll(List<Notification> _notifications) {
       // Appends to the existing items rather than replacing them.
       this.notifications.addAll(_notifications);
       notifyDataSetChanged();
    }

    public interface NotificationItemEventListener {
        void onTripClicked(Notification notification);
    }

    public void clear() {
        this.notifications.clear();
        notifyDataSetChanged();
    }
}
