/*
 * Binds four views from a NotificationsFragment layout to the fragment's fields and clears them
 * again. The constructor looks each view up by id under source and casts it, failing at once if a
 * view is missing or has the wrong type; unbind nulls the same four fields and may run only once.
 */
package co.beltenor.gleek.passenger.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.beltenor.gleek.passenger.R;

public class NotificationsFragment_ViewBinding implements Unbinder {
  private NotificationsFragment target;

  @UiThread
  public NotificationsFragment_ViewBinding(NotificationsFragment target, View source) {
    this.target = target;

    // The quoted field name is used only in the failure message, so it names the fragment field
    // the view was meant to fill.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recyclerView'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.emptyHistoryMessage = Utils.findRequiredViewAsType(source, R.id.empty_history_message, "field 'emptyHistoryMessage'", TextView.class);
    target.getBeltenor = Utils.findRequiredViewAsType(source, R.id.button_getmicab, "field 'getBeltenor'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NotificationsFragment target = this.target;
    // target is cleared on the first unbind, so a second call throws instead of silently
    // succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.swipeRefreshLayout = null;
    target.emptyHistoryMessage = null;
    target.getBeltenor = null;
  }
}
