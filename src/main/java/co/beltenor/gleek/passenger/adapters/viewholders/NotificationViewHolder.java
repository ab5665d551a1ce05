/*
 * Holds the container, icon, title, body and date views of one notification row for a RecyclerView
 * adapter. The constructor binds all five through ButterKnife, and the getters hand them to the
 * adapter. It mirrors NewsFeedViewHolder without the image, and here notif_container is a
 * LinearLayout rather than a CardView.
 */
package co.beltenor.gleek.passenger.adapters.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.beltenor.gleek.passenger.R;

public class NotificationViewHolder extends RecyclerView.ViewHolder {
    /**
     * Typed as LinearLayout, so the row layout must use that class for notif_container.
     */
    @BindView(R.id.notif_container)
    LinearLayout notificationRow;
    @BindView(R.id.icon_notif)
    ImageView notifIcon;
    @BindView(R.id.notif_title)
    TextView notifTitle;
    @BindView(R.id.notif_body)
    TextView notifBody;
    @BindView(R.id.notif_date)
    TextView notifDate;

    public NotificationViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

    public LinearLayout getNotificationRow() {
        return notificationRow;
    }

    public ImageView getNotifIcon() {
        return notifIcon;
    }

    public TextView getNotifTitle() {
        return notifTitle;
    }

    public TextView getNotifBody() {
        return notifBody;
    }

    public TextView getNotifDate() {
        return notifDate;
    }
}
