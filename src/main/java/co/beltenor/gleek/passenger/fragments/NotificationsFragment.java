/*
 * Shows a paged list of notifications in a RecyclerView with pull-to-refresh and loading on
 * scroll. loadData is the only fetch path: it asks for the next page from the adapter's current
 * item count, appends the results and toggles the empty message. It is called from onRefresh
 * (posted once after view creation, then on swipe), from the endless scroller after a one-second
 * delay, and from getAreaNotification when no location is known yet. Tapping an item marks it read
 * on the server and posts a change to the detail page with the notification in a bundle.
 */
package co.beltenor.gleek.passenger.fragments;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import co.beltenor.core.engine.models.Notification;
import co.beltenor.core.managers.AppBus;
import co.beltenor.core.ui.BaseFragment;
import co.beltenor.gleek.passenger.ChangePageRequest;
import co.beltenor.gleek.passenger.Page;
import co.beltenor.gleek.passenger.R;
import co.beltenor.gleek.passenger.adapters.NotificationsAdapter;
import co.beltenor.gleek.passenger.components.BasePassengerFragment;
import co.beltenor.gleek.passenger.components.EndlessScroller;
import co.beltenor.gleek.passenger.di.component.FragmentComponent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationsFragment extends BasePassengerFragment
        implements SwipeRefreshLayout.OnRefreshListener {

    private static final String REQUESTLIST_KEY = "requestList";
    private static String TAG = NotificationsFragment.class.getName();

    /**
     * Page size sent as the limit of each request and also passed to the EndlessScroller
     * constructor.
     */
    protected int pageLimit = 20;
    private NotificationsAdapter adapter;
    private EndlessScroller endlessScroller;
    private ArrayList<Notification> notifications = new ArrayList<>();

    @BindView(R.id.recycler)
    protected RecyclerView recyclerView;
    @BindView(R.id.swipe_refresh)
    protected SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.empty_history_message)
    protected TextView emptyHistoryMessage;

    @BindView(R.id.button_getmicab)
    protected Button getBeltenor;

    /**
     * Set only in getAreaNotification from the engine's current location, then copied into
     * currentLocation.
     */
    private double latitude;
    private double longitude;

    /**
     * Sent with every request; holds lat and lng only if the engine had a location when
     * getAreaNotification ran, otherwise requests carry an empty object.
     */
    private JSONObject currentLocation;

    Unbinder unbinder;


    @Override
    protected void injectDependencies(FragmentComponent cmp) {
        cmp.inject(this);
    }

    // REQUIRED EMPTY CONSTRUCTOR
    public NotificationsFragment() {
    }

    public static NotificationsFragment newInstance() {
        NotificationsFragment fragment = new NotificationsFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // LOAD COMMON UI
        loadView(R.id.toolbar_contents, R.layout.component_dialog_toolbar_title_only);
        showActionBarMenu(false);

        // LOAD VIEW
        View view = inflater.inflate(R.layout.fragment_history, container, false);

        unbinder = ButterKnife.bind(this, view);

        (((AppCompatActivity) getActivity()).getSupportActionBar()).show();

        // STYLE STATUS BAR
        Window window = getActivity().getWindow();

        if (Build.VERSION.SDK_INT >= 23) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.white));
        }

        TextView dialogToolbarTitle = (TextView) getActivity().findViewById(R.id.dialog_title);
        dialogToolbarTitle.setText(getResources().getString(R.string.notifications));



        // LOAD DATA
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        // Loads are delayed and merged: each end-of-list event cancels the pending runnable and
        // schedules a new one 1000 ms later, so several scroll events within a second lead to one
        // loadData.
        endlessScroller = new EndlessScroller(pageLimit, linearLayoutManager) {

            final Handler handler = new Handler();
            Runnable runnable;

            @Override
            public void onScrolledToEnd(final int firstVisibleItemPosition) {
                super.onScrolledToEnd(firstVisibleItemPosition);
                handler.removeCallbacks(runnable);
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        loadData();
                    }
                };
                handler.postDelayed(runnable, 1000);
            }
        };


        adapter = new NotificationsAdapter();


        // The read-mark call has empty callbacks, so the page change happens at once whatever the
        // call's outcome.
        adapter.setEventListener(notification -> {

            Bundle bundle = new Bundle();

            beltenorApiManager.getService()
                    .markNotificationAsRead(notification.getId())
                    .enqueue(new Callback<Notification>() {
                        @Override
                        public void onResponse(Call<Notification> call, Response<Notification> response) {
                        }

                        @Override
                        public void onFailure(Call<Notification> call, Throwable t) {
                        }
                    });


            bundle.putParcelable("notification", notification);

            AppBus.getInstance().post(new ChangePageRequest(Page.NOTIFICATION_DETAILS, bundle));
        });


        recyclerView.setLayoutManager(linearLayoutManager);
        // onScrolledToEnd can only fire while the scroller is attached as a scroll listener.
        recyclerView.addOnScrollListener(endlessScroller);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setBackgroundColor(Color.parseColor("#F2F2F2"));

        swipeRefreshLayout.setOnRefreshListener(this);

        // Runs before the first load, which onViewCreated posts, so the first request already has
        // a location object.
        getAreaNotification();

        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Posting defers the first load until the view is laid out, where setting the refresh
        // indicator takes effect.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                onRefresh();
            }
        });

    }

    private void getAreaNotification(){

        // Created on the calling thread, so the delayed retry runs on that thread's looper, here
        // the main thread.
        Handler handler = new Handler();

        currentLocation = new JSONObject();
        // With no location, currentLocation stays an empty object and a further load is scheduled
        // 1.5 s later, which sends whatever currentLocation holds by then.
        if (beltenorEngine.getCurrentLocation() != null) {
            latitude = beltenorEngine.getCurrentLocation().getLat();
            longitude = beltenorEngine.getCurrentLocation().getLng();

            try {
                currentLocation.put("lat", latitude);
                currentLocation.put("lng", longitude);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {

            // no location yet: load again after a delay
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadData();
                }
            }, 1500);


        }

    }

    @Override
    public void onRefresh() {
        loadData();
    }

    private void loadData() {
        // Stops here once the view's bound fields have been cleared; delayed runnables from the
        // scroller or getAreaNotification can still fire after onDestroyView.
        if (null == swipeRefreshLayout) {
            return;
        }

        swipeRefreshLayout.setRefreshing(true);
        if (null != beltenorEngine) {
            // The offset is the adapter's item count, so with 40 items loaded and pageLimit 20 the
            // request sends "40" and "20" as strings. A swipe refresh does not clear the adapter,
            // so it too fetches the page after the items already shown.
            addCall(beltenorApiManager.getService()
                            .getNotifications(
                            "" + adapter.getItemCount(),
                            "" + pageLimit,
                            currentLocation
                    ),
                    new BaseFragment.CommonDetacheableCallback<List<Notification>>() {
                @Override
                public void onResponse(Response<List<Notification>> response) {
                    super.onResponse(response);

                    hideLoadingIcon();
                    swipeRefreshLayout.setRefreshing(false);
                    // A response outside 200–299 only stops the spinner; the list and messages
                    // stay as they are.
                    if (response.isSuccessful()) {

                        // A non-empty page is appended and pull-to-refresh is switched off, so
                        // from then on only scrolling to the end fetches more.
                        if (null != response.body() && response.body().size() > 0) {
                            adapter.addAll(response.body());

                            swipeRefreshLayout.setEnabled(false);
                            emptyHistoryMessage.setVisibility(View.GONE);
                            getBeltenor.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();

                        } else if (adapter.getItemCount() == 0 && (response.body() == null || response.body().size() == 0)) {

                            // Shown only when nothing has been loaded at all; an empty later page
                            // leaves the list unchanged.
                            emptyHistoryMessage.setVisibility(View.VISIBLE);
                            emptyHistoryMessage.setText(R.string.no_notifications_label);
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    super.onFailure(t);
                    // Besides the base callback's handling, a failure only stops the spinner; no
                    // retry is scheduled here.
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A NullPointerException from unbind, e.g. when unbinder was never set, is printed instead
        // of ending the teardown.
        try {
            unbinder.unbind();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the base handling, back always leads to the home page.
        AppBus.getInstance().post(new ChangePageRequest(Page.HOME));
    }
}
