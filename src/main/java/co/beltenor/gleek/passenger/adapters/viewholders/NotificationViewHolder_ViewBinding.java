/*
 * Assigns a NotificationViewHolder's five view fields from its row layout and clears them on
 * unbind. Each lookup checks that the id exists under source and has the expected class, and
 * throws IllegalStateException otherwise. unbind runs only once: it copies target to a local, sets
 * the field to null, then clears the holder's views, so a second call throws.
 */
package co.beltenor.gleek.passenger.adapters.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.beltenor.gleek.passenger.R;

public class NotificationViewHolder_ViewBinding implements Unbinder {
    private NotificationViewHolder target;

    @UiThread
    public NotificationViewHolder_ViewBinding(NotificationViewHolder target, View source) {
        this.target = target;

        // A CardView container fails here, even though the news feed holder accepts that class
        // under the same id.
        target.notificationRow = Utils.findRequiredViewAsType(source, R.id.notif_container, "field 'notificationRow'", LinearLayout.class);
        target.notifIcon = Utils.findRequiredViewAsType(source, R.id.icon_notif, "field 'notifIcon'", ImageView.class);
        target.notifTitle = Utils.findRequiredViewAsType(source, R.id.notif_title, "field 'notifTitle'", TextView.class);
        target.notifBody = Utils.findRequiredViewAsType(source, R.id.notif_body, "field 'notifBody'", TextView.class);
        target.notifDate = Utils.findRequiredViewAsType(source, R.id.notif_date, "field 'notifDate'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        NotificationViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // After this the holder's getters return null.
        target.notificationRow = null;
        target.notifIcon = null;
        target.notifTitle = null;
        target.notifBody = null;
        target.notifDate = null;
    }
}
