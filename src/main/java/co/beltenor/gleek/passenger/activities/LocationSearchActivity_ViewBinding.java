/*
 * Looks up nine views in LocationSearchActivity's layout and stores each one in a field of the
 * activity: the two ClearableInput fields, the pin button with its label and icon, the refresh
 * container, the list, the empty-list notice and the bookmark card. No listeners are wired, so
 * unbind only has to null the fields, and calling it a second time throws.
 */
package co.beltenor.gleek.passenger.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.beltenor.core.ui.components.ClearableInput;
import co.beltenor.gleek.passenger.R;

public class LocationSearchActivity_ViewBinding implements Unbinder {
  private LocationSearchActivity target;

  @UiThread
  public LocationSearchActivity_ViewBinding(LocationSearchActivity target) {
    // Uses the decor view as the root, which requires the content layout to be set before this
    // constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LocationSearchActivity_ViewBinding(LocationSearchActivity target, View source) {
    this.target = target;

    // The typed lookups throw when an id is absent or its view is not the stated class, for
    // example if pickupView's id pointed at a plain EditText rather than a ClearableInput.
    target.pickupView = Utils.findRequiredViewAsType(source, R.id.pickupView, "field 'pickupView'", ClearableInput.class);
    target.dropOffView = Utils.findRequiredViewAsType(source, R.id.dropoffView, "field 'dropOffView'", ClearableInput.class);
    target.pinButtonView = Utils.findRequiredViewAsType(source, R.id.pin_button, "field 'pinButtonView'", CardView.class);
    target.pinButtonLabelView = Utils.findRequiredViewAsType(source, R.id.pin_button_label, "field 'pinButtonLabelView'", TextView.class);
    target.pinButtonIcon = Utils.findRequiredViewAsType(source, R.id.pin_button_icon, "field 'pinButtonIcon'", ImageView.class);
    target.swipeRefreshView = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swipeRefreshView'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recyclerView'", RecyclerView.class);
    // This untyped lookup returns a plain View, so the empty-bookmarks notice may be any view
    // class.
    target.noBookmarks = Utils.findRequiredView(source, R.id.empty_bookmarks_notice, "field 'noBookmarks'");
    target.bookmarkField = Utils.findRequiredViewAsType(source, R.id.bookmarkField, "field 'bookmarkField'", CardView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LocationSearchActivity target = this.target;
    // Clearing target first lets this guard make a repeated unbind fail rather than pass silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field keeps the activity from holding views after unbind; any activity code
    // that touches these fields afterward gets null.
    target.pickupView = null;
    target.dropOffView = null;
    target.pinButtonView = null;
    target.pinButtonLabelView = null;
    target.pinButtonIcon = null;
    target.swipeRefreshView = null;
    target.recyclerView = null;
    target.noBookmarks = null;
    target.bookmarkField = null;
  }
}
