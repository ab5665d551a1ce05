/*
 * Connects a SearchRideFragment to the views of its inflated layout and later disconnects it. The
 * constructor looks up each view by id under `source` through Butter Knife's
 * `Utils.findRequiredViewAsType` and stores it in the matching field of the fragment. `unbind`
 * nulls those same fields and drops the fragment reference. The binding must be built once per
 * inflated layout and unbound at most once, because a second `unbind` throws. No click listeners
 * are attached here, so only field assignments are undone.
 */
package co.beltenor.gleek.passenger.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.beltenor.gleek.passenger.R;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

public class SearchRideFragment_ViewBinding implements Unbinder {
  /**
   * Holds the bound fragment until `unbind`; null afterwards, which is how a repeated `unbind` is
   * detected.
   */
  private SearchRideFragment target;

  /**
   * Annotated to run on the UI thread. Every id below must exist under `source` with a compatible
   * view type, otherwise the lookup throws. Fields assigned before the failing lookup then stay
   * set on the fragment.
   */
  @UiThread
  public SearchRideFragment_ViewBinding(SearchRideFragment target, View source) {
    this.target = target;

    target.addressView = Utils.findRequiredViewAsType(source, R.id.addressView, "field 'addressView'", TextView.class);
    target.spotIndicatorIcon = Utils.findRequiredViewAsType(source, R.id.spot_indicator_icon, "field 'spotIndicatorIcon'", ImageView.class);
    target.pulsator = Utils.findRequiredViewAsType(source, R.id.pulsator, "field 'pulsator'", PulsatorLayout.class);
    // Stores the card found by `R.id.fare_estimate_layout`, while the `TextView` for
    // `R.id.total_fare_estimate` goes into `fareEstimateView` on the next line.
    target.fare_estimate_layout = Utils.findRequiredViewAsType(source, R.id.fare_estimate_layout, "field 'fare_estimate_layout'", CardView.class);
    target.fareEstimateView = Utils.findRequiredViewAsType(source, R.id.total_fare_estimate, "field 'fareEstimateView'", TextView.class);
    target.percentIcon = Utils.findRequiredViewAsType(source, R.id.icon_percent, "field 'percentIcon'", ImageView.class);
    target.locationHeader = Utils.findRequiredViewAsType(source, R.id.location_header, "field 'locationHeader'", CardView.class);
    target.cancelButton = Utils.findRequiredViewAsType(source, R.id.cancelButton, "field 'cancelButton'", Button.class);
    target.bookingButton = Utils.findRequiredViewAsType(source, R.id.bookingButton, "field 'bookingButton'", Button.class);
    target.backButton = Utils.findRequiredViewAsType(source, R.id.backButton, "field 'backButton'", Button.class);
    target.optionLayout = Utils.findRequiredViewAsType(source, R.id.optionLayout, "field 'optionLayout'", LinearLayout.class);
    target.newPickView = Utils.findRequiredViewAsType(source, R.id.newPickUpView, "field 'newPickView'", TextView.class);
    target.newDropOffView = Utils.findRequiredViewAsType(source, R.id.newDropOffView, "field 'newDropOffView'", TextView.class);
    target.searchingDriverText = Utils.findRequiredViewAsType(source, R.id.searchingDriverText, "field 'searchingDriverText'", TextView.class);
    target.searchingDriverLayout = Utils.findRequiredViewAsType(source, R.id.searchingDriverLayout, "field 'searchingDriverLayout'", CardView.class);
    target.promoText = Utils.findRequiredViewAsType(source, R.id.promoText, "field 'promoText'", TextView.class);
    target.lineDivider = Utils.findRequiredViewAsType(source, R.id.lineDivider, "field 'lineDivider'", LinearLayout.class);
    target.fareLabelView = Utils.findRequiredViewAsType(source, R.id.fareLabelView, "field 'fareLabelView'", TextView.class);
  }

  /**
   * Copies the reference to a local and clears `this.target` before touching any field. A second
   * call therefore finds null and throws instead of running the cleanup twice.
   */
  @Override
  @CallSuper
  public void unbind() {
    SearchRideFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field stops the fragment from keeping references to views from a layout that is
    // no longer bound.
    target.addressView = null;
    target.spotIndicatorIcon = null;
    target.pulsator = null;
    target.fare_estimate_layout = null;
    target.fareEstimateView = null;
    target.percentIcon = null;
    target.locationHeader = null;
    target.cancelButton = null;
    target.bookingButton = null;
    target.backButton = null;
    target.optionLayout = null;
    target.newPickView = null;
    target.newDropOffView = null;
    target.searchingDriverText = null;
    target.searchingDriverLayout = null;
    target.promoText = null;
    target.lineDivider = null;
    target.fareLabelView = null;
  }
}
