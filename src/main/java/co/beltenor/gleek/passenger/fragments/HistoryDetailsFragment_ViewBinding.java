/*
 * Connects the view fields of a HistoryDetailsFragment to views in its inflated layout and wires
 * the need-help button. The constructor looks up each required view by id, casts it to the field's
 * declared type and stores it on the fragment. It also attaches a debounced click listener that
 * calls needHelp. unbind reverses all of this by clearing every field, detaching the listener and
 * dropping the target, and it may run only once per binding.
 */
package co.beltenor.gleek.passenger.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.beltenor.core.ui.components.StatusView;
import co.beltenor.gleek.passenger.R;

public class HistoryDetailsFragment_ViewBinding implements Unbinder {
  /**
   * Held only until unbind, and a null value marks a binding that has already been cleared.
   */
  private HistoryDetailsFragment target;

  /**
   * Kept so unbind can remove the click listener, and the need-help button is the only view here
   * that gets one.
   */
  private View view2131362001;

  /**
   * Must run on the UI thread after the layout is inflated. findRequiredViewAsType fails at once
   * on a missing or wrongly typed view, so renaming or retyping any of these ids in the layout
   * breaks here instead of later as a null field.
   */
  @UiThread
  public HistoryDetailsFragment_ViewBinding(final HistoryDetailsFragment target, View source) {
    this.target = target;

    View view;
    target.driverAvatarView = Utils.findRequiredViewAsType(source, R.id.profile_pic, "field 'driverAvatarView'", ImageView.class);
    target.driverNameView = Utils.findRequiredViewAsType(source, R.id.textview_driver_name, "field 'driverNameView'", TextView.class);
    target.driverRating = Utils.findRequiredViewAsType(source, R.id.textview_rating, "field 'driverRating'", TextView.class);
    target.operatorNameView = Utils.findRequiredViewAsType(source, R.id.textview_operator, "field 'operatorNameView'", TextView.class);
    target.carNameView = Utils.findRequiredViewAsType(source, R.id.textview_car_model, "field 'carNameView'", TextView.class);
    target.plateNumberView = Utils.findRequiredViewAsType(source, R.id.textview_plate_number, "field 'plateNumberView'", TextView.class);
    target.bodyNumberView = Utils.findRequiredViewAsType(source, R.id.textview_body_number, "field 'bodyNumberView'", TextView.class);
    target.tripRatingBar = Utils.findRequiredViewAsType(source, R.id.trip_rating_bar, "field 'tripRatingBar'", RatingBar.class);
    target.statusView = Utils.findRequiredViewAsType(source, R.id.trip_status, "field 'statusView'", StatusView.class);
    target.fareEstimateView = Utils.findRequiredViewAsType(source, R.id.textview_actual_fare, "field 'fareEstimateView'", TextView.class);
    target.fareEstimateDiscountedView = Utils.findRequiredViewAsType(source, R.id.textview_actual_fare_discounted, "field 'fareEstimateDiscountedView'", TextView.class);
    target.bookingDateView = Utils.findRequiredViewAsType(source, R.id.text_booking_date, "field 'bookingDateView'", TextView.class);
    target.destinationView = Utils.findRequiredViewAsType(source, R.id.text_destination, "field 'destinationView'", TextView.class);
    target.pickupView = Utils.findRequiredViewAsType(source, R.id.text_pickup, "field 'pickupView'", TextView.class);
    target.distanceView = Utils.findRequiredViewAsType(source, R.id.text_trip_distance, "field 'distanceView'", TextView.class);
    target.durationView = Utils.findRequiredViewAsType(source, R.id.text_trip_duration, "field 'durationView'", TextView.class);
    // The button is first found untyped so the same view can be cast into the field and also given
    // the listener. The description string names both uses so an error message points to the right
    // binding.
    view = Utils.findRequiredView(source, R.id.button_need_help, "field 'button_need_help' and method 'needHelp'");
    target.button_need_help = Utils.castView(view, R.id.button_need_help, "field 'button_need_help'", Button.class);
    view2131362001 = view;
    // DebouncingOnClickListener collapses rapid repeated taps, so a quick double tap reaches
    // needHelp only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.needHelp(p0);
      }
    });
    target.promoIndicator = Utils.findRequiredViewAsType(source, R.id.indicator_promo, "field 'promoIndicator'", ImageView.class);
    target.tipIndicator = Utils.findRequiredViewAsType(source, R.id.indicator_tip, "field 'tipIndicator'", ImageView.class);
    target.meteredFare = Utils.findRequiredViewAsType(source, R.id.meteredFare, "field 'meteredFare'", TextView.class);
    target.bookingFeeView = Utils.findRequiredViewAsType(source, R.id.bookingFee, "field 'bookingFeeView'", TextView.class);
    target.fareSummaryLayout = Utils.findRequiredViewAsType(source, R.id.fareSummaryLayout, "field 'fareSummaryLayout'", LinearLayout.class);
    target.remarksLayout = Utils.findRequiredViewAsType(source, R.id.remarksLayout, "field 'remarksLayout'", LinearLayout.class);
    target.promoText = Utils.findRequiredViewAsType(source, R.id.promoText, "field 'promoText'", TextView.class);
    target.promoValue = Utils.findRequiredViewAsType(source, R.id.promoValue, "field 'promoValue'", TextView.class);
    target.promoLayout = Utils.findRequiredViewAsType(source, R.id.promoLayout, "field 'promoLayout'", RelativeLayout.class);
    target.meteredFareLayout = Utils.findRequiredViewAsType(source, R.id.meteredFareLayout, "field 'meteredFareLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local so this.target can be cleared before the fields are. A
    // second unbind then finds null and throws.
    HistoryDetailsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting each field to null stops the fragment from keeping views alive after its view
    // hierarchy is gone.
    target.driverAvatarView = null;
    target.driverNameView = null;
    target.driverRating = null;
    target.operatorNameView = null;
    target.carNameView = null;
    target.plateNumberView = null;
    target.bodyNumberView = null;
    target.tripRatingBar = null;
    target.statusView = null;
    target.fareEstimateView = null;
    target.fareEstimateDiscountedView = null;
    target.bookingDateView = null;
    target.destinationView = null;
    target.pickupView = null;
    target.distanceView = null;
    target.durationView = null;
    target.button_need_help = null;
    target.promoIndicator = null;
    target.tipIndicator = null;
    target.meteredFare = null;
    target.bookingFeeView = null;
    target.fareSummaryLayout = null;
    target.remarksLayout = null;
    target.promoText = null;
    target.promoValue = null;
    target.promoLayout = null;
    target.meteredFareLayout = null;

    // Removing the listener drops the anonymous class's reference to the fragment, so the button
    // can no longer call needHelp on it.
    view2131362001.setOnClickListener(null);
    view2131362001 = null;
  }
}
