/*
 * Holds the card, icon, image, title, body and date views of one news feed row for a RecyclerView
 * adapter. ButterKnife fills all six fields in the constructor, and the adapter reads them through
 * the getters and sets their content for each position.
 */
package co.beltenor.gleek.passenger.adapters.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.beltenor.gleek.passenger.R;

import com.makeramen.roundedimageview.RoundedImageView;

public class NewsFeedViewHolder extends RecyclerView.ViewHolder {
    /**
     * notif_container must be a CardView here, while NotificationViewHolder binds the same id as a
     * LinearLayout, so each holder needs its own row layout.
     */
    @BindView(R.id.notif_container)
    CardView notificationRow;
    @BindView(R.id.icon_notif)
    ImageView notifIcon;
    /**
     * Declared as RoundedImageView so the binding checks that class, while getNotifImage exposes
     * it only as an ImageView.
     */
    @BindView(R.id.notif_image)
    RoundedImageView notifImage;
    @BindView(R.id.notif_title)
    TextView notifTitle;
    @BindView(R.id.notif_body)
    TextView notifBody;
    @BindView(R.id.notif_date)
    TextView notifDate;

    public NewsFeedViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

    public CardView getNotificationRow() {
        return notificationRow;
    }

    public ImageView getNotifImage() {
        return notifImage;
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
