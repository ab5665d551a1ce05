/*
 * Binds BookmarksActivity's view fields to views in its inflated layout and sends clicks on the
 * add-bookmarks layout to the activity's addBookmarks method. The constructor does all lookups and
 * wiring at once, and unbind undoes them, after which this object holds no reference to the
 * activity.
 */
package co.beltenor.gleek.passenger.activities;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.beltenor.gleek.passenger.R;

public class BookmarksActivity_ViewBinding implements Unbinder {
  private BookmarksActivity target;

  private View addBookmarksLayoutView;

  @UiThread
  public BookmarksActivity_ViewBinding(BookmarksActivity target) {
    // Searches from the window's decor view, so the activity's content must already be set or the
    // required lookups below fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BookmarksActivity_ViewBinding(final BookmarksActivity target, View source) {
    this.target = target;

    View view;
    // Each findRequired call throws if the id is missing or the view has another type; the quoted
    // text names the field in that error.
    target.swipeRefreshView = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swipeRefreshView'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recyclerView'", RecyclerView.class);
    target.noBookmarks = Utils.findRequiredView(source, R.id.empty_bookmarks_notice, "field 'noBookmarks'");
    target.noActivitiesLayout = Utils.findRequiredViewAsType(source, R.id.noActivitiesLayout, "field 'noActivitiesLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.addBookmarksLayout, "method 'addBookmarks'");
    // The clicked view is kept so that unbind can detach its listener.
    addBookmarksLayoutView = view;
    // The debouncing listener filters rapid repeat taps before forwarding to addBookmarks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.addBookmarks();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BookmarksActivity target = this.target;
    // A second unbind throws because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshView = null;
    target.recyclerView = null;
    target.noBookmarks = null;
    target.noActivitiesLayout = null;

    // The anonymous listener captures target, so removing it stops the view from keeping the
    // activity reachable.
    addBookmarksLayoutView.setOnClickListener(null);
    addBookmarksLayoutView = null;
  }
}
