/*
 * Binds RideSummaryFragment's driver, fare, promo, rating, remarks, bookmark and comment views to
 * its fields. Two views also get debounced click listeners: bookmark calls displayBookmarkDialog,
 * and total_fare_holder calls showFareSummary. Those two views are kept in view2131361956 and
 * view2131362597 so unbind can remove their listeners. The constructor runs on the UI thread
 * before the fragment uses any of these fields, and after unbind every field is null again.
 */
package co.beltenor.gleek.passenger.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

import co.beltenor.gleek.passenger.R;

import com.riontech.staggeredtextgridview.StaggeredTextGridView;

import me.kaede.tagview.TagView;

public class RideSummaryFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null as its "already cleared" marker.
   */
  private RideSummaryFragment target;

  private View view2131361956;

  private View view2131362597;

  @UiThread
  public RideSummaryFragment_ViewBinding(final RideSummaryFragment target, View source) {
    this.target = target;

    View view;
    // Uses the same profile_pic id as the registration screen, here bound as the driver avatar.
    // The lookup searches only within source.
    target.driverAvatarView = Utils.findRequiredViewAsType(source, R.id.profile_pic, "field 'driverAvatarView'", ImageView.class);
    target.driverNameView = Utils.findRequiredViewAsType(source, R.id.text_driver_name, "field 'driverNameView'", TextView.class);
    target.unitPlateView = Utils.findRequiredViewAsType(source, R.id.text_unit_plate, "field 'unitPlateView'", TextView.class);
    target.distanceView = Utils.findRequiredViewAsType(source, R.id.distance_covered, "field 'distanceView'", TextView.class);
    target.fareLabel = Utils.findRequiredViewAsType(source, R.id.label_fare, "field 'fareLabel'", TextView.class);
    target.totalFEView = Utils.findRequiredViewAsType(source, R.id.total_fare_estimate, "field 'totalFEView'", TextView.class);
    target.bookingFee = Utils.findRequiredViewAsType(source, R.id.bookingFee, "field 'bookingFee'", TextView.class);
    target.meteredFare = Utils.findRequiredViewAsType(source, R.id.meteredFare, "field 'meteredFare'", TextView.class);
    target.totalFEDView = Utils.findRequiredViewAsType(source, R.id.total_fare_estimate_discounted, "field 'totalFEDView'", TextView.class);
    target.remarksView = Utils.findRequiredViewAsType(source, R.id.remarks, "field 'remarksView'", EditText.class);
    target.ratingBar = Utils.findRequiredViewAsType(source, R.id.rating_bar, "field 'ratingBar'", RatingBar.class);
    // One lookup serves both the field and the listener. findRequiredView fetches the plain View,
    // castView then checks that it is an ImageView, and the uncast View is kept for unbind. The
    // description string names both uses, so a missing id reports both.
    view = Utils.findRequiredView(source, R.id.bookmark, "field 'bookmarkButton' and method 'displayBookmarkDialog'");
    target.bookmarkButton = Utils.castView(view, R.id.bookmark, "field 'bookmarkButton'", ImageView.class);
    view2131361956 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // The clicked View is dropped because displayBookmarkDialog takes no parameters.
        target.displayBookmarkDialog();
      }
    });
    target.bookmarkStatusView = Utils.findRequiredViewAsType(source, R.id.bookmark_status, "field 'bookmarkStatusView'", TextView.class);
    target.presetCommentsView = Utils.findRequiredViewAsType(source, R.id.comments_view, "field 'presetCommentsView'", StaggeredTextGridView.class);
    target.tagView = Utils.findRequiredViewAsType(source, R.id.tagview, "field 'tagView'", TagView.class);
    // Bound with findRequiredView and no type check, so fareEstimateLayout accepts whatever View
    // type the layout holds.
    target.fareEstimateLayout = Utils.findRequiredView(source, R.id.fare_estimate_layout, "field 'fareEstimateLayout'");
    target.experienceText = Utils.findRequiredViewAsType(source, R.id.experience_text, "field 'experienceText'", TextView.class);
    // Follows the same pattern as bookmark, casting to LinearLayout and keeping the view in
    // view2131362597 for listener removal.
    view = Utils.findRequiredView(source, R.id.total_fare_holder, "field 'totalFareHolder' and method 'showFareSummary'");
    target.totalFareHolder = Utils.castView(view, R.id.total_fare_holder, "field 'totalFareHolder'", LinearLayout.class);
    view2131362597 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.showFareSummary();
      }
    });
    target.infoView = Utils.findRequiredViewAsType(source, R.id.info_view, "field 'infoView'", ImageView.class);
    target.confirmButton = Utils.findRequiredViewAsType(source, R.id.confirmButton, "field 'confirmButton'", Button.class);
    target.fareEstimateView = Utils.findRequiredViewAsType(source, R.id.fareEstimateView, "field 'fareEstimateView'", LinearLayout.class);
    target.promoLayout = Utils.findRequiredViewAsType(source, R.id.promoLayout, "field 'promoLayout'", RelativeLayout.class);
    target.promoValue = Utils.findRequiredViewAsType(source, R.id.promoValue, "field 'promoValue'", TextView.class);
    target.meteredFareLayout = Utils.findRequiredViewAsType(source, R.id.meteredFareLayout, "field 'meteredFareLayout'", RelativeLayout.class);
    target.bookingFeeLayout = Utils.findRequiredViewAsType(source, R.id.bookingFeeLayout, "field 'bookingFeeLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RideSummaryFragment target = this.target;
    // unbind is single-use. A second call throws here because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field leaves the fragment holding no views from the bound layout after unbind.
    target.driverAvatarView = null;
    target.driverNameView = null;
    target.unitPlateView = null;
    target.distanceView = null;
    target.fareLabel = null;
    target.totalFEView = null;
    target.bookingFee = null;
    target.meteredFare = null;
    target.totalFEDView = null;
    target.remarksView = null;
    target.ratingBar = null;
    target.bookmarkButton = null;
    target.bookmarkStatusView = null;
    target.presetCommentsView = null;
    target.tagView = null;
    target.fareEstimateLayout = null;
    target.experienceText = null;
    target.totalFareHolder = null;
    target.infoView = null;
    target.confirmButton = null;
    target.fareEstimateView = null;
    target.promoLayout = null;
    target.promoValue = null;
    target.meteredFareLayout = null;
    target.bookingFeeLayout = null;

    // Only the two views that received listeners in the constructor need them removed. All other
    // bound views had none set here.
    view2131361956.setOnClickListener(null);
    view2131361956 = null;
    view2131362597.setOnClickListener(null);
    view2131362597 = null;
  }
}
