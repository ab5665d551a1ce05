/*
 * Assigns each view field of a TripHistoryViewHolder from a row view, and clears them again on
 * unbind. ButterKnife.bind(holder, view) locates this class by the holder's class name and builds
 * it. The constructor looks up every id and casts the view to the field's type. unbind() drops the
 * holder reference and nulls each field so the holder no longer keeps the views. The field list
 * here must match the holder's @BindView fields one for one, including the ids.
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

public class TripHistoryViewHolder_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind(); null afterwards marks the binding as cleared.
   */
  private TripHistoryViewHolder target;

  @UiThread
  public TripHistoryViewHolder_ViewBinding(TripHistoryViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view is of another type. The quoted
    // field name only goes into that error message, so a wrong label misleads but does not break
    // binding.
    target.rebookButton = Utils.findRequiredViewAsType(source, R.id.rebookButton, "field 'rebookButton'", TextView.class);
    target.rateAvail = Utils.findRequiredViewAsType(source, R.id.textview_rate_avail, "field 'rateAvail'", TextView.class);
    target.destinationText = Utils.findRequiredViewAsType(source, R.id.text_destination, "field 'destinationText'", TextView.class);
    target.pickupText = Utils.findRequiredViewAsType(source, R.id.text_pickup, "field 'pickupText'", TextView.class);
    target.tripDate = Utils.findRequiredViewAsType(source, R.id.text_trip_date, "field 'tripDate'", TextView.class);
    target.actualFare = Utils.findRequiredViewAsType(source, R.id.textview_actual_fare, "field 'actualFare'", TextView.class);
    target.actualFareDiscounted = Utils.findRequiredViewAsType(source, R.id.textview_actual_fare_discounted, "field 'actualFareDiscounted'", TextView.class);
    target.ratingBar = Utils.findRequiredViewAsType(source, R.id.rating_bar, "field 'ratingBar'", RatingBar.class);
    target.statusView = Utils.findRequiredViewAsType(source, R.id.trip_status, "field 'statusView'", StatusView.class);
    target.driverNameView = Utils.findRequiredViewAsType(source, R.id.text_driver_name, "field 'driverNameView'", TextView.class);
    target.promoIndicator = Utils.findRequiredViewAsType(source, R.id.indicator_promo, "field 'promoIndicator'", ImageView.class);
    target.tipIndicator = Utils.findRequiredViewAsType(source, R.id.indicator_tip, "field 'tipIndicator'", ImageView.class);
    target.promoText = Utils.findRequiredViewAsType(source, R.id.promoText, "field 'promoText'", TextView.class);
    target.promoIcon = Utils.findRequiredViewAsType(source, R.id.promoIcon, "field 'promoIcon'", StatusView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TripHistoryViewHolder target = this.target;
    // A second unbind() fails here rather than passing quietly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared first, so this binding lets go of the holder. The fields are then
    // nulled through the local copy taken above.
    this.target = null;

    target.rebookButton = null;
    target.rateAvail = null;
    target.destinationText = null;
    target.pickupText = null;
    target.tripDate = null;
    target.actualFare = null;
    target.actualFareDiscounted = null;
    target.ratingBar = null;
    target.statusView = null;
    target.driverNameView = null;
    target.promoIndicator = null;
    target.tipIndicator = null;
    target.promoText = null;
    target.promoIcon = null;
  }
}
