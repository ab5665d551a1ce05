/*
 * Connects a TripFragment to its layout. The constructor assigns 19 view fields by id and wires
 * five clicks to fragment methods. Each listener extends Butter Knife's
 * `DebouncingOnClickListener`, which suppresses rapid repeat clicks. The five clickable views are
 * also kept in this binding's own fields, because the fragment has no field for them and `unbind`
 * needs them to detach their listeners. `unbind` must be called at most once: it nulls the
 * fragment's fields, clears the listeners and drops every reference.
 */
package co.beltenor.gleek.passenger.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.beltenor.gleek.passenger.R;

public class TripFragment_ViewBinding implements Unbinder {
  /**
   * Null after `unbind`, which makes a repeated call throw.
   */
  private TripFragment target;

  /**
   * This field and the four below it are kept only so `unbind` can call `setOnClickListener(null)`
   * on the same views.
   */
  private View chatDriverView;

  private View tripOptionsView;

  private View driverDetailsView;

  private View expandButtonView;

  private View facebookButtonView;

  /**
   * `target` is final so the anonymous listeners can capture it directly. Until `unbind` removes
   * them, a click on any of the five views reaches the fragment even after `this.target` is
   * cleared.
   */
  @UiThread
  public TripFragment_ViewBinding(final TripFragment target, View source) {
    this.target = target;

    // Reused as a temporary for each click-bound lookup before the view is stored in its own
    // field.
    View view;
    target.addressView = Utils.findRequiredViewAsType(source, R.id.addressView, "field 'addressView'", TextView.class);
    target.driverAvatarView = Utils.findRequiredViewAsType(source, R.id.profile_pic, "field 'driverAvatarView'", ImageView.class);
    target.driverRatingView = Utils.findRequiredViewAsType(source, R.id.textview_rating, "field 'driverRatingView'", TextView.class);
    target.ratingText = Utils.findRequiredViewAsType(source, R.id.ratingText, "field 'ratingText'", TextView.class);
    target.driverNameView = Utils.findRequiredViewAsType(source, R.id.textview_driver_name, "field 'driverNameView'", TextView.class);
    target.plateNumberView = Utils.findRequiredViewAsType(source, R.id.textview_plate_number, "field 'plateNumberView'", TextView.class);
    target.carModelView = Utils.findRequiredViewAsType(source, R.id.textview_car_model, "field 'carModelView'", TextView.class);
    target.etaView = Utils.findRequiredViewAsType(source, R.id.etaView, "field 'etaView'", TextView.class);
    target.bodyNumberView = Utils.findRequiredViewAsType(source, R.id.textview_body_number, "field 'bodyNumberView'", TextView.class);
    target.requestIdView = Utils.findRequiredViewAsType(source, R.id.textview_request_id, "field 'requestIdView'", TextView.class);
    target.fare_estimate_layout = Utils.findRequiredViewAsType(source, R.id.fare_estimate_layout, "field 'fare_estimate_layout'", CardView.class);
    target.fareEstimateView = Utils.findRequiredViewAsType(source, R.id.total_fare_estimate, "field 'fareEstimateView'", TextView.class);
    target.spotIndicatorIcon = Utils.findRequiredViewAsType(source, R.id.spot_indicator_icon, "field 'spotIndicatorIcon'", ImageView.class);
    // Looked up without a type, so any view class is accepted and the field is held as a plain
    // `View`. Its id, `R.id.driver_details_layout`, differs from the clickable
    // `R.id.driver_details` bound further down.
    target.driverDetails = Utils.findRequiredView(source, R.id.driver_details_layout, "field 'driverDetails'");
    target.locationHeader = Utils.findRequiredViewAsType(source, R.id.location_header, "field 'locationHeader'", CardView.class);
    target.backButton = Utils.findRequiredViewAsType(source, R.id.backButton, "field 'backButton'", Button.class);
    target.tripDetails = Utils.findRequiredViewAsType(source, R.id.tripDetails, "field 'tripDetails'", LinearLayout.class);
    // Also untyped, like `driverDetails`.
    target.infoDivider = Utils.findRequiredView(source, R.id.infoDivider, "field 'infoDivider'");
    target.ratingBar = Utils.findRequiredViewAsType(source, R.id.rating_bar, "field 'ratingBar'", RatingBar.class);
    // The "method '...'" text only labels the binding in the failure message if the id is missing.
    // It does not select the method called.
    view = Utils.findRequiredView(source, R.id.chat_driver, "method 'chatDriver'");
    chatDriverView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.chatDriver();
      }
    });
    view = Utils.findRequiredView(source, R.id.trip_options, "method 'showDetails'");
    tripOptionsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.showDetails();
      }
    });
    // Calls the `showDriverDetails` overload that takes the clicked view.
    view = Utils.findRequiredView(source, R.id.driver_details, "method 'showDriverDetails'");
    driverDetailsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.showDriverDetails(clickedView);
      }
    });
    // Bound to the same method name as `R.id.driver_details`, but calls the overload with no
    // argument. `TripFragment` must therefore declare both overloads.
    view = Utils.findRequiredView(source, R.id.expand_button, "method 'showDriverDetails'");
    expandButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.showDriverDetails();
      }
    });
    // Last of the five click bindings. Its view is stored in `facebookButtonView` and the click
    // calls `target.shareToFacebook()`.
    view = Utils.findRequiredView(source, R.id.facebookButton, "method 'shareToFacebook'");
    facebookButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.shareToFacebook();
      }
    });
  }

  /**
   * Clears `this.target` first so a second call throws, then clears the fragment's fields, then
   * detaches the listeners.
   */
  @Override
  @CallSuper
  public void unbind() {
    TripFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Mirrors the 19 assignments in the constructor, so no view of the old layout stays referenced
    // from the fragment.
    target.addressView = null;
    target.driverAvatarView = null;
    target.driverRatingView = null;
    target.ratingText = null;
    target.driverNameView = null;
    target.plateNumberView = null;
    target.carModelView = null;
    target.etaView = null;
    target.bodyNumberView = null;
    target.requestIdView = null;
    target.fare_estimate_layout = null;
    target.fareEstimateView = null;
    target.spotIndicatorIcon = null;
    target.driverDetails = null;
    target.locationHeader = null;
    target.backButton = null;
    target.tripDetails = null;
    target.infoDivider = null;
    target.ratingBar = null;

    // Each listener holds the fragment, so a view that kept its listener would still hold the
    // fragment and still forward clicks to it. The listener is cleared before the view reference
    // is dropped, because afterwards there is no way to reach that view.
    chatDriverView.setOnClickListener(null);
    chatDriverView = null;
    tripOptionsView.setOnClickListener(null);
    tripOptionsView = null;
    driverDetailsView.setOnClickListener(null);
    driverDetailsView = null;
    expandButtonView.setOnClickListener(null);
    expandButtonView = null;
    facebookButtonView.setOnClickListener(null);
    facebookButtonView = null;
  }
}
