/*
 * Connects a PredictionsAdapter.BookmarkItemViewHolder to the views in its row layout through
 * ButterKnife. The constructor looks up each required view by ID inside the source view, casts it
 * to the field's type and stores it in the holder. unbind sets those holder fields back to null
 * and drops the reference to the holder. Calling unbind a second time throws IllegalStateException
 * because the target is already cleared.
 */
package co.beltenor.gleek.passenger.adapters;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.beltenor.gleek.passenger.R;

import com.chauthai.swipereveallayout.SwipeRevealLayout;

public class PredictionsAdapter$BookmarkItemViewHolder_ViewBinding implements Unbinder {
  private PredictionsAdapter.BookmarkItemViewHolder target;

  @UiThread
  public PredictionsAdapter$BookmarkItemViewHolder_ViewBinding(
      PredictionsAdapter.BookmarkItemViewHolder target, View source) {
    this.target = target;

    // The quoted text names the field in the error raised when the view is missing or has the
    // wrong type.
    target.iconView = Utils.findRequiredViewAsType(source, R.id.location_icon, "field 'iconView'", ImageView.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.location_name, "field 'nameView'", TextView.class);
    target.addressView = Utils.findRequiredViewAsType(source, R.id.location_address, "field 'addressView'", TextView.class);
    target.swipeRevealLayout = Utils.findRequiredViewAsType(source, R.id.swipeRevealLayout, "field 'swipeRevealLayout'", SwipeRevealLayout.class);
    target.deleteLayout = Utils.findRequiredViewAsType(source, R.id.delete_layout, "field 'deleteLayout'", FrameLayout.class);
    target.sublocation_names = Utils.findRequiredViewAsType(source, R.id.sublocation_names, "field 'sublocation_names'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PredictionsAdapter.BookmarkItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iconView = null;
    target.nameView = null;
    target.addressView = null;
    target.swipeRevealLayout = null;
    target.deleteLayout = null;
    target.sublocation_names = null;
  }
}
