/*
 * Fills a NewsFeedViewHolder's six view fields from its row layout and clears them on unbind. The
 * lookups run in a fixed order that differs from the field order, with notifImage last. That order
 * matters only on failure, because the first missing or mistyped view throws and leaves the later
 * fields unassigned. unbind works once: it nulls target before the fields and throws on a repeat
 * call.
 */
package co.beltenor.gleek.passenger.adapters.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.beltenor.gleek.passenger.R;

import com.makeramen.roundedimageview.RoundedImageView;

public class NewsFeedViewHolder_ViewBinding implements Unbinder {
    private NewsFeedViewHolder target;

    @UiThread
    public NewsFeedViewHolder_ViewBinding(NewsFeedViewHolder target, View source) {
        this.target = target;

        // Any container class other than CardView under notif_container fails the class check.
        target.notificationRow = Utils.findRequiredViewAsType(source, R.id.notif_container, "field 'notificationRow'", CardView.class);
        target.notifIcon = Utils.findRequiredViewAsType(source, R.id.icon_notif, "field 'notifIcon'", ImageView.class);
        target.notifTitle = Utils.findRequiredViewAsType(source, R.id.notif_title, "field 'notifTitle'", TextView.class);
        target.notifBody = Utils.findRequiredViewAsType(source, R.id.notif_body, "field 'notifBody'", TextView.class);
        target.notifDate = Utils.findRequiredViewAsType(source, R.id.notif_date, "field 'notifDate'", TextView.class);
        // This is checked against RoundedImageView, so a plain ImageView at notif_image fails the
        // binding even though the getter needs only an ImageView.
        target.notifImage = Utils.findRequiredViewAsType(source, R.id.notif_image, "field 'notifImage'", RoundedImageView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        NewsFeedViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.notificationRow = null;
        target.notifIcon = null;
        target.notifTitle = null;
        target.notifBody = null;
        target.notifDate = null;
        target.notifImage = null;
    }
}
