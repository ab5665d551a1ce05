/*
 * Connects an ActivitiesViewHolder to the views of its row layout and later disconnects it. The
 * constructor looks up each of the fourteen ids in the source view, checks its class and writes it
 * into the holder's matching field. unbind drops the holder reference and sets those same fields
 * back to null. Bind once and unbind at most once, because a second unbind finds no target and
 * throws.
 */
package co.beltenor.gleek.passenger.adapters.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.beltenor.core.ui.components.StatusView;
import co.beltenor.gleek.passenger.R;

public class ActivitiesViewHolder_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, which uses null as the marker that the bindings are
     * already cleared.
     */
    private ActivitiesViewHolder target;

    /**
     * Expected to run on the main thread. Each lookup throws IllegalStateException if the id is
     * absent under source or the view is not of the requested class, and the quoted string names
     * the field in that message.
     */
    @UiThread
    public ActivitiesViewHolder_ViewBinding(ActivitiesViewHolder target, View source) {
        this.target = target;

        // The first failing lookup aborts the constructor, which leaves the earlier fields
        // assigned and the later ones null.
        target.rateAvail = Utils.findRequiredViewAsType(source, R.id.textview_rate_avail, "field 'rateAvail'", TextView.class);
        target.destinationText = Utils.findRequiredViewAsType(source, R.id.text_destination, "field 'destinationText'", TextView.class);
        target.pickupText = Utils.findRequiredViewAsType(source, R.id.text_pickup, "field 'pickupText'", TextView.class);
        target.tripDate = Utils.findRequiredViewAsType(source, R.id.text_trip_date, "field 'tripDate'", TextView.class);
        target.actualFare = Utils.findRequiredViewAsType(source, R.id.textview_actual_fare, "field 'actualFare'", TextView.class);
        target.actualFareDiscounted = Utils.findRequiredViewAsType(source, R.id.textview_actual_fare_discounted, "field 'actualFareDiscounted'", TextView.class);
        target.ratingBar = Utils.findRequiredViewAsType(source, R.id.rating_bar, "field 'ratingBar'", RatingBar.class);
        // trip_status is checked against StatusView, so any other view class under that id fails
        // the binding.
        target.statusView = Utils.findRequiredViewAsType(source, R.id.trip_status, "field 'statusView'", StatusView.class);
        target.driverAvatarView = Utils.findRequiredViewAsType(source, R.id.profile_pic, "field 'driverAvatarView'", ImageView.class);
        target.driverNameView = Utils.findRequiredViewAsType(source, R.id.text_driver_name, "field 'driverNameView'", TextView.class);
        target.promoIndicator = Utils.findRequiredViewAsType(source, R.id.indicator_promo, "field 'promoIndicator'", ImageView.class);
        target.tipIndicator = Utils.findRequiredViewAsType(source, R.id.indicator_tip, "field 'tipIndicator'", ImageView.class);
        target.promoText = Utils.findRequiredViewAsType(source, R.id.promoText, "field 'promoText'", TextView.class);
        target.promoIcon = Utils.findRequiredViewAsType(source, R.id.promoIcon, "field 'promoIcon'", StatusView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        // The target is copied to a local so this.target can be cleared before the fields. A
        // repeated call then sees null and throws instead of clearing twice.
        ActivitiesViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // This releases the holder's references to the row views, so any getter called afterward
        // returns null.
        target.rateAvail = null;
        target.destinationText = null;
        target.pickupText = null;
        target.tripDate = null;
        target.actualFare = null;
        target.actualFareDiscounted = null;
        target.ratingBar = null;
        target.statusView = null;
        target.driverAvatarView = null;
        target.driverNameView = null;
        target.promoIndicator = null;
        target.tipIndicator = null;
        target.promoText = null;
        target.promoIcon = null;
    }
}
