/*
 * Binds LocationFragment's fields to views in its inflated layout and routes taps on ten views to
 * fragment methods through debounced listeners. The constructor runs on the UI thread and fails on
 * any required id that is missing or has the wrong widget type. unbind later clears every bound
 * field and detaches all ten listeners, after which this binding cannot be unbound again. Five
 * tappable views also become fragment fields. The other five are held only here, so that their
 * listeners can be removed.
 */
package co.beltenor.gleek.passenger.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.beltenor.gleek.passenger.R;

public class LocationFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, and that null is what makes a second unbind throw.
   */
  private LocationFragment target;

  /**
   * Kept because unbind nulls the fragment's fields before it removes listeners. The last five of
   * these click fields have no fragment field at all.
   */
  private View newPickUpClickView;

  private View newDropOffClickView;

  private View bookingButtonClickView;

  private View recenterButtonClickView;

  private View searchDropOffClickView;

  private View searchPickupClickView;

  private View backButtonClickView;

  private View promoButtonClickView;

  private View paymentButtonClickView;

  private View notesButtonClickView;

  @UiThread
  public LocationFragment_ViewBinding(final LocationFragment target, View source) {
    this.target = target;

    View view;
    // The view under map must be a FrameLayout, or binding fails here.
    target.map = Utils.findRequiredViewAsType(source, R.id.map, "field 'map'", FrameLayout.class);
    // Kept as a plain View with no cast, so any view type under section_debug is accepted.
    // buttonGetBeltenor below is the same.
    target.debugSection = Utils.findRequiredView(source, R.id.section_debug, "field 'debugSection'");
    target.debugText = Utils.findRequiredViewAsType(source, R.id.text_debug, "field 'debugText'", TextView.class);
    target.locationSearchButton = Utils.findRequiredViewAsType(source, R.id.location_header, "field 'locationSearchButton'", CardView.class);
    target.addressView = Utils.findRequiredViewAsType(source, R.id.addressView, "field 'addressView'", TextView.class);
    target.location_container = Utils.findRequiredViewAsType(source, R.id.location_container, "field 'location_container'", RelativeLayout.class);
    // Same id as the home screen's getBeltenor button, but here it is only a field. The getBeltenor()
    // handler is wired to bookingButton instead.
    target.buttonGetBeltenor = Utils.findRequiredView(source, R.id.button_getmicab, "field 'buttonGetBeltenor'");
    target.fare_estimate_layout = Utils.findRequiredViewAsType(source, R.id.fare_estimate_layout, "field 'fare_estimate_layout'", CardView.class);
    target.fareEstimateView = Utils.findRequiredViewAsType(source, R.id.total_fare_estimate, "field 'fareEstimateView'", TextView.class);
    target.spotIndicatorIcon = Utils.findRequiredViewAsType(source, R.id.spot_indicator_icon, "field 'spotIndicatorIcon'", ImageView.class);
    target.pickUpLocationView = Utils.findRequiredViewAsType(source, R.id.pickupLocationView, "field 'pickUpLocationView'", TextView.class);
    // This tap calls searchPickUpView1. The separate searchPickupView id below calls
    // searchPickUpView, so the two pick-up views lead to different methods.
    view = Utils.findRequiredView(source, R.id.newPickUpView, "field 'newPickUpView' and method 'searchPickUpView1'");
    target.newPickUpView = Utils.castView(view, R.id.newPickUpView, "field 'newPickUpView'", TextView.class);
    newPickUpClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.searchPickUpView1();
      }
    });
    // The same split applies to drop-off: this view calls searchDropView2, while searchDropOffView
    // below calls searchDropView.
    view = Utils.findRequiredView(source, R.id.newDropOffView, "field 'newDropOffView' and method 'searchDropView2'");
    target.newDropOffView = Utils.castView(view, R.id.newDropOffView, "field 'newDropOffView'", TextView.class);
    newDropOffClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.searchDropView2();
      }
    });
    target.newLocationSearch = Utils.findRequiredViewAsType(source, R.id.newLocationSearch, "field 'newLocationSearch'", LinearLayout.class);
    target.promoText = Utils.findRequiredViewAsType(source, R.id.promoText, "field 'promoText'", TextView.class);
    // Debounced: once a click fires, further clicks are dropped until the main thread runs again,
    // so a quick double tap calls getBeltenor once.
    view = Utils.findRequiredView(source, R.id.bookingButton, "field 'bookingButton' and method 'getBeltenor'");
    // The field gets the Button cast of the same view whose listener is set next, and
    // bookingButtonClickView keeps that view for unbind.
    target.bookingButton = Utils.castView(view, R.id.bookingButton, "field 'bookingButton'", Button.class);
    bookingButtonClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.getBeltenor();
      }
    });
    // Of all the handlers bound here, only onMyLocation receives the tapped view. That view is
    // this same recenterButton view.
    view = Utils.findRequiredView(source, R.id.recenterButton, "field 'recenterButton' and method 'onMyLocation'");
    target.recenterButton = Utils.castView(view, R.id.recenterButton, "field 'recenterButton'", ImageView.class);
    recenterButtonClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onMyLocation(clickedView);
      }
    });
    target.fareLabelView = Utils.findRequiredViewAsType(source, R.id.fareLabelView, "field 'fareLabelView'", TextView.class);
    target.nearbyDriversView = Utils.findRequiredViewAsType(source, R.id.nearbyDriversView, "field 'nearbyDriversView'", TextView.class);
    target.progressIndicator = Utils.findRequiredViewAsType(source, R.id.progressIndicator, "field 'progressIndicator'", ProgressBar.class);
    target.fareLayoutView = Utils.findRequiredViewAsType(source, R.id.fareLayoutView, "field 'fareLayoutView'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.searchDropOffView, "field 'searchDropOffView' and method 'searchDropView'");
    target.searchDropOffView = Utils.castView(view, R.id.searchDropOffView, "field 'searchDropOffView'", LinearLayout.class);
    searchDropOffClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.searchDropView();
      }
    });
    // From here on the click views have no fragment field. Each is found only to attach its
    // handler, so each description names just the method.
    view = Utils.findRequiredView(source, R.id.searchPickupView, "method 'searchPickUpView'");
    searchPickupClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.searchPickUpView();
      }
    });
    // A tap on backButton calls getHomePage.
    view = Utils.findRequiredView(source, R.id.backButton, "method 'getHomePage'");
    backButtonClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.getHomePage();
      }
    });
    view = Utils.findRequiredView(source, R.id.promoButton, "method 'checkForPromo'");
    promoButtonClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.checkForPromo();
      }
    });
    view = Utils.findRequiredView(source, R.id.paymentButton, "method 'checkForPayment'");
    paymentButtonClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.checkForPayment();
      }
    });
    view = Utils.findRequiredView(source, R.id.notesButton, "method 'checkForNotes'");
    notesButtonClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.checkForNotes();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LocationFragment target = this.target;
    // Throws if unbind already ran, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field that the constructor assigned on the fragment is set back to null. A field added
    // to the constructor needs a matching line here.
    target.map = null;
    target.debugSection = null;
    target.debugText = null;
    target.locationSearchButton = null;
    target.addressView = null;
    target.location_container = null;
    target.buttonGetBeltenor = null;
    target.fare_estimate_layout = null;
    target.fareEstimateView = null;
    target.spotIndicatorIcon = null;
    target.pickUpLocationView = null;
    target.newPickUpView = null;
    target.newDropOffView = null;
    target.newLocationSearch = null;
    target.promoText = null;
    target.bookingButton = null;
    target.recenterButton = null;
    target.fareLabelView = null;
    target.nearbyDriversView = null;
    target.progressIndicator = null;
    target.fareLayoutView = null;
    target.searchDropOffView = null;

    // Each listener captured the fragment, so removing it keeps a view that is still alive from
    // calling into the fragment after unbind.
    newPickUpClickView.setOnClickListener(null);
    newPickUpClickView = null;
    newDropOffClickView.setOnClickListener(null);
    newDropOffClickView = null;
    bookingButtonClickView.setOnClickListener(null);
    bookingButtonClickView = null;
    recenterButtonClickView.setOnClickListener(null);
    recenterButtonClickView = null;
    searchDropOffClickView.setOnClickListener(null);
    searchDropOffClickView = null;
    searchPickupClickView.setOnClickListener(null);
    searchPickupClickView = null;
    backButtonClickView.setOnClickListener(null);
    backButtonClickView = null;
    promoButtonClickView.setOnClickListener(null);
    promoButtonClickView = null;
    paymentButtonClickView.setOnClickListener(null);
    paymentButtonClickView = null;
    notesButtonClickView.setOnClickListener(null);
    notesButtonClickView = null;
  }
}
