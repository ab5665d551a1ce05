/*
 * Connects a HistoryFragment to its inflated layout. The constructor looks up four views by id,
 * stores them in the fragment's fields and routes clicks on the book-now button to bookNow. unbind
 * reverses this by setting the fields to null and detaching the click listener. HistoryFragment
 * keeps this object as its Unbinder and calls it from onDestroyView.
 */
package co.beltenor.gleek.passenger.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.beltenor.gleek.passenger.R;

public class HistoryFragment_ViewBinding implements Unbinder {
  private HistoryFragment target;

  private View view2131361947;

  @UiThread
  public HistoryFragment_ViewBinding(final HistoryFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup must find a view with the id and the stated type. The quoted text names the
    // field or method in the failure message.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recyclerView'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.emptyHistoryMessage = Utils.findRequiredViewAsType(source, R.id.empty_history_message, "field 'emptyHistoryMessage'", TextView.class);
    target.noActivitiesLayout = Utils.findRequiredViewAsType(source, R.id.noActivitiesLayout, "field 'noActivitiesLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.bookNowButton, "method 'bookNow'");
    view2131361947 = view;
    // Clicks pass through a debouncing listener before reaching bookNow, which also applies its
    // own 1000 ms check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bookNow();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HistoryFragment target = this.target;
    // A second unbind throws, so the fragment must call it only once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.swipeRefreshLayout = null;
    target.emptyHistoryMessage = null;
    target.noActivitiesLayout = null;

    // Detaching the listener removes the button's path to the fragment through target.
    view2131361947.setOnClickListener(null);
    view2131361947 = null;
  }
}
