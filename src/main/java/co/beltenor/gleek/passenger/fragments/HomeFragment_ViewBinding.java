/*
 * Connects HomeFragment to its inflated layout. The constructor finds each required child view
 * under source by id, checks its widget type and stores it in a fragment field. It also attaches
 * debounced click listeners that forward taps to fragment methods. unbind reverses this by
 * clearing the fragment's fields and detaching every listener, and it may run only once per
 * binding. The five click-view fields exist so that unbind can still reach the views whose
 * listeners it must remove.
 */
package co.beltenor.gleek.passenger.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.beltenor.gleek.passenger.R;

public class HomeFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound. unbind sets it to null, and a repeated unbind is detected by that
   * null.
   */
  private HomeFragment target;

  /**
   * Held apart from target.bookNowButton because unbind nulls the fragment's fields before it
   * detaches listeners. Three of these click views have no fragment field at all.
   */
  private View bookNowClickView;

  private View updateNoteClickView;

  private View viewAllNotificationsClickView;

  private View viewAllActivitiesClickView;

  private View itemTripClickView;

  @UiThread
  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent under source or the view is not of the given class.
    // The quoted string names the binding in that error.
    target.recyclerViewNewsFeed = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recyclerViewNewsFeed'", RecyclerView.class);
    target.recyclerViewActivities = Utils.findRequiredViewAsType(source, R.id.recyclerActivities, "field 'recyclerViewActivities'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.swipe_refresh_activities = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_activities, "field 'swipe_refresh_activities'", SwipeRefreshLayout.class);
    target.emptyHistoryMessage = Utils.findRequiredViewAsType(source, R.id.empty_history_message, "field 'emptyHistoryMessage'", TextView.class);
    target.getBeltenor = Utils.findRequiredViewAsType(source, R.id.button_getmicab, "field 'getBeltenor'", Button.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.activitiesLayout = Utils.findRequiredViewAsType(source, R.id.activitiesLayout, "field 'activitiesLayout'", LinearLayout.class);
    target.noActivitiesLayout = Utils.findRequiredViewAsType(source, R.id.noActivitiesLayout, "field 'noActivitiesLayout'", LinearLayout.class);
    // One lookup serves both the field and the click handler: findRequiredView fetches the view
    // untyped, castView checks that it is a Button for the field, and the same object is kept for
    // unbind.
    view = Utils.findRequiredView(source, R.id.bookNowButton, "field 'bookNowButton' and method 'bookNow'");
    target.bookNowButton = Utils.castView(view, R.id.bookNowButton, "field 'bookNowButton'", Button.class);
    bookNowClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // The listener captures the final constructor parameter, not this.target. It therefore
        // keeps calling the fragment until unbind removes the listener.
        target.bookNow();
      }
    });
    target.userName = Utils.findRequiredViewAsType(source, R.id.userName, "field 'userName'", TextView.class);
    target.userTrips = Utils.findRequiredViewAsType(source, R.id.userTrips, "field 'userTrips'", TextView.class);
    target.item_load = Utils.findRequiredViewAsType(source, R.id.item_load, "field 'item_load'", ImageView.class);
    target.item_store = Utils.findRequiredViewAsType(source, R.id.item_store, "field 'item_store'", ImageView.class);
    target.updateLayouts = Utils.findRequiredViewAsType(source, R.id.updateLayouts, "field 'updateLayouts'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.updateNote, "field 'updateNote' and method 'updateApplication'");
    target.updateNote = Utils.castView(view, R.id.updateNote, "field 'updateNote'", CardView.class);
    updateNoteClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.updateApplication();
      }
    });
    target.dayCycleTextView = Utils.findRequiredViewAsType(source, R.id.dayCycleTextView, "field 'dayCycleTextView'", TextView.class);
    // There is no fragment field for this view. It is looked up only to receive a click handler,
    // which is why the description names just the method.
    view = Utils.findRequiredView(source, R.id.viewAllNotifications, "method 'viewAllNotifications'");
    viewAllNotificationsClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.viewAllNotifications();
      }
    });
    // A tap on viewAllActivities calls setRecyclerViewActivities.
    view = Utils.findRequiredView(source, R.id.viewAllActivities, "method 'setRecyclerViewActivities'");
    viewAllActivitiesClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.setRecyclerViewActivities();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_trip, "method 'goToTrip'");
    itemTripClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.goToTrip();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFragment target = this.target;
    // target is null only after a first unbind has run, so a second call throws instead of
    // touching fields that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the fragment holds no references into source, and any later read of these fields
    // sees null.
    target.recyclerViewNewsFeed = null;
    target.recyclerViewActivities = null;
    target.swipeRefreshLayout = null;
    target.swipe_refresh_activities = null;
    target.emptyHistoryMessage = null;
    target.getBeltenor = null;
    target.scrollView = null;
    target.activitiesLayout = null;
    target.noActivitiesLayout = null;
    target.bookNowButton = null;
    target.userName = null;
    target.userTrips = null;
    target.item_load = null;
    target.item_store = null;
    target.updateLayouts = null;
    target.updateNote = null;
    target.dayCycleTextView = null;

    // Each listener captured the fragment, so it is removed here as well. Otherwise a view that
    // outlives the binding could still call into the fragment.
    bookNowClickView.setOnClickListener(null);
    bookNowClickView = null;
    updateNoteClickView.setOnClickListener(null);
    updateNoteClickView = null;
    viewAllNotificationsClickView.setOnClickListener(null);
    viewAllNotificationsClickView = null;
    viewAllActivitiesClickView.setOnClickListener(null);
    viewAllActivitiesClickView = null;
    itemTripClickView.setOnClickListener(null);
    itemTripClickView = null;
  }
}
