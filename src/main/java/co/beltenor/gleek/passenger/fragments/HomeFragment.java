package co.beltenor.gleek.passenger.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import co.beltenor.core.engine.models.Notification;
import co.beltenor.core.engine.models.Request;
import co.beltenor.core.engine.models.Session;
import co.beltenor.core.engine.models.User;
import co.beltenor.core.managers.AppBus;
import co.beltenor.core.ui.BaseFragment;
import co.beltenor.core.utils.AndroidUtils;
import co.beltenor.gleek.passenger.BuildConfig;
import co.beltenor.gleek.passenger.ChangePageRequest;
import co.beltenor.gleek.passenger.Page;
import co.beltenor.gleek.passenger.R;
import co.beltenor.gleek.passenger.listeners.TripItemEventListener;
import co.beltenor.gleek.passenger.adapters.ActivitiesAdapter;
import co.beltenor.gleek.passenger.adapters.NewsFeedAdapter;
import co.beltenor.gleek.passenger.components.BasePassengerFragment;
import co.beltenor.gleek.passenger.di.component.FragmentComponent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The start page: greets the passenger by first name and time of day, shows the trip count, the
 * latest news feed entries and the latest trips, each list with pull-to-refresh, and a card when
 * the store has a newer release.
 */
public class HomeFragment extends BasePassengerFragment {

    /**
     * Value of the "FROM" argument that makes the details pages return here on back.
     */
    private static final String FROM_HOME = "FROM HOME";

    /**
     * Only the newest entries are shown here; the "view all" links open the full lists.
     */
    private int newsFeedLimit = 10;
    private int activitiesLimit = 5;

    @BindView(R.id.recycler)
    protected RecyclerView recyclerViewNewsFeed;

    @BindView(R.id.recyclerActivities)
    protected RecyclerView recyclerViewActivities;

    @BindView(R.id.swipe_refresh)
    protected SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.swipe_refresh_activities)
    protected SwipeRefreshLayout swipe_refresh_activities;

    @BindView(R.id.empty_history_message)
    protected TextView emptyHistoryMessage;

    @BindView(R.id.button_getmicab)
    protected Button getBeltenor;

    @BindView(R.id.scrollView)
    protected ScrollView scrollView;

    @BindView(R.id.activitiesLayout)
    protected LinearLayout activitiesLayout;

    @BindView(R.id.noActivitiesLayout)
    protected LinearLayout noActivitiesLayout;

    @BindView(R.id.bookNowButton)
    protected Button bookNowButton;

    @BindView(R.id.userName)
    protected TextView userName;

    @BindView(R.id.userTrips)
    protected TextView userTrips;

    @BindView(R.id.item_load)
    protected ImageView item_load;

    @BindView(R.id.item_store)
    protected ImageView item_store;

    @BindView(R.id.updateLayouts)
    protected LinearLayout updateLayouts;

    @BindView(R.id.updateNote)
    protected CardView updateNote;

    @BindView(R.id.dayCycleTextView)
    protected TextView dayCycleTextView;

    private NewsFeedAdapter newsFeedAdapter;
    private ActivitiesAdapter activitiesAdapter;

    private long mLastClickTime = 0;

    private Unbinder unbinder;

    public HomeFragment() {
        //required empty constructor
    }

    @Override
    protected void injectDependencies(FragmentComponent component) {
        component.inject(this);
    }

    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        showActionBarMenu(false);

        View view = inflater.inflate(R.layout.fragment_home, container, false);

        unbinder = ButterKnife.bind(this, view);

        Window window = getActivity().getWindow();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.white));
        }

        dayCycleTextView.setText(getDayCycleGreeting());
        showUser();

        // The update card stays hidden until the server reports a newer release.
        updateLayouts.setVisibility(View.GONE);

        // NEWS FEED
        newsFeedAdapter = new NewsFeedAdapter();
        // Same as the notifications page: marking as read is fire-and-forget, and the details page
        // opens whatever the server answers.
        newsFeedAdapter.setEventListener(new NewsFeedAdapter.NotificationItemEventListener() {
            @Override
            public void onTripClicked(Notification notification) {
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

                Bundle bundle = new Bundle();
                bundle.putParcelable("notification", notification);
                bundle.putString("FROM", FROM_HOME);
                AppBus.getInstance().post(new ChangePageRequest(Page.NOTIFICATION_DETAILS, bundle));
            }
        });

        recyclerViewNewsFeed.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewNewsFeed.setNestedScrollingEnabled(false);
        recyclerViewNewsFeed.setAdapter(newsFeedAdapter);

        // RECENT ACTIVITIES
        activitiesAdapter = new ActivitiesAdapter(getContext());

        recyclerViewActivities.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewActivities.setNestedScrollingEnabled(false);
        recyclerViewActivities.setAdapter(activitiesAdapter);

        activitiesAdapter.setEventListener(new TripItemEventListener() {
            @Override
            public void onTripClicked(Request request) {
                openTripDetails(request);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadNewsFeed();
            }
        });

        swipe_refresh_activities.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadActivities();
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Posted so the loads start after layout, which lets the spinners show.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                loadNewsFeed();
                loadActivities();
                updateTripCount();
                checkForUpdate();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Unbinding nulls the bound views, which the loads check for.
            unbinder.unbind();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Morning from 00:00 to 11:59, afternoon from 12:00 to 17:59, evening from 18:00.
     */
    private String getDayCycleGreeting() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        if (hour < 12) {
            return "Good Morning";
        } else if (hour < 18) {
            return "Good Afternoon";
        } else {
            return "Good Evening";
        }
    }

    /**
     * Fills the name and, when the session already holds them, the trip count.
     */
    private void showUser() {
        try {
            User user = beltenorApiManager.getSession().getUserId();
            userName.setText(user.getFirstName());
            if (user.getPassengerStats() != null) {
                showTripCount(user.getPassengerStats());
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a count of exactly 1 is singular, as in the drawer header.
     */
    private void showTripCount(User.PassengerStats passengerStats) {
        if (userTrips == null || passengerStats == null) {
            return;
        }

        if (passengerStats.getTripCount() == 1) {
            userTrips.setText(String.format("%d Ride", passengerStats.getTripCount()));
        } else {
            userTrips.setText(String.format("%d Rides", passengerStats.getTripCount()));
        }
    }

    /**
     * Fetches passenger stats, stores them on the session's user and shows the count. An error
     * response or a failure leaves the session and the label as they were.
     */
    private void updateTripCount() {
        if (beltenorApiManager == null || beltenorApiManager.getService() == null
                || beltenorApiManager.getSession() == null || beltenorApiManager.getSession().getUserId() == null) {
            return;
        }

        final User user = beltenorApiManager.getSession().getUserId();

        addCall(beltenorApiManager.getService().getPassengerStats(user.getId()),
                new BaseFragment.CommonDetacheableCallback<User.PassengerStats>() {
                    @Override
                    public void onResponse(Response<User.PassengerStats> response) {
                        super.onResponse(response);

                        if (response.isSuccessful() && response.body() != null) {
                            user.setPassengerStats(response.body());

                            Session session = beltenorApiManager.getSession();
                            session.setUserId(user);
                            beltenorApiManager.setSession(session);

                            showTripCount(response.body());
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        super.onFailure(t);
                    }
                });
    }

    /**
     * The location object sent with the notification request, empty while there is no fix.
     */
    private JSONObject getCurrentLocation() {
        JSONObject currentLocation = new JSONObject();

        if (beltenorEngine != null && beltenorEngine.getCurrentLocation() != null) {
            try {
                currentLocation.put("lat", beltenorEngine.getCurrentLocation().getLat());
                currentLocation.put("lng", beltenorEngine.getCurrentLocation().getLng());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return currentLocation;
    }

    /**
     * Replaces the news feed with the newest notifications.
     */
    private void loadNewsFeed() {
        // A post can run after onDestroyView, when the bound views are already null.
        if (null == swipeRefreshLayout) {
            return;
        }

        swipeRefreshLayout.setRefreshing(true);

        if (null == beltenorApiManager || null == beltenorApiManager.getService()) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }

        addCall(beltenorApiManager.getService()
                        .getNotifications("0", "" + newsFeedLimit, getCurrentLocation()),
                new BaseFragment.CommonDetacheableCallback<List<Notification>>() {
                    @Override
                    public void onResponse(Response<List<Notification>> response) {
                        super.onResponse(response);

                        hideLoadingIcon();
                        swipeRefreshLayout.setRefreshing(false);

                        if (response.isSuccessful()) {
                            newsFeedAdapter.clear();

                            if (null != response.body() && response.body().size() > 0) {
                                newsFeedAdapter.addAll(response.body());

                                emptyHistoryMessage.setVisibility(View.GONE);
                                getBeltenor.setVisibility(View.GONE);
                            } else {
                                emptyHistoryMessage.setVisibility(View.VISIBLE);
                                emptyHistoryMessage.setText(R.string.no_notifications_label);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        super.onFailure(t);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Replaces the recent activities with the newest accepted trips; with none, the empty layout
     * shows instead of the list.
     */
    private void loadActivities() {
        if (null == swipe_refresh_activities) {
            return;
        }

        swipe_refresh_activities.setRefreshing(true);

        Call<List<Request>> call = null;
        try {
            if (beltenorEngine != null) {
                call = beltenorEngine.getRequests(0, activitiesLimit);
            }
        } catch (NullPointerException e) {
            // No session user yet.
            e.printStackTrace();
        }

        if (call == null) {
            swipe_refresh_activities.setRefreshing(false);
            return;
        }

        addCall(call, new BaseFragment.CommonDetacheableCallback<List<Request>>() {
            @Override
            public void onResponse(Response<List<Request>> response) {
                super.onResponse(response);

                hideLoadingIcon();
                swipe_refresh_activities.setRefreshing(false);

                if (response.isSuccessful()) {
                    // As on the history page, only trips with an accepted time are kept.
                    List<Request> filteredByAccepted = new ArrayList<>();

                    if (response.body() != null) {
                        for (Request request : response.body()) {
                            if (request.getAcceptedAt() != null) {
                                filteredByAccepted.add(request);
                            }
                        }
                    }

                    activitiesAdapter.clear();

                    if (filteredByAccepted.size() > 0) {
                        activitiesAdapter.addAll(filteredByAccepted);
                        recyclerViewActivities.setVisibility(View.VISIBLE);
                        noActivitiesLayout.setVisibility(View.GONE);
                    } else {
                        recyclerViewActivities.setVisibility(View.GONE);
                        noActivitiesLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                swipe_refresh_activities.setRefreshing(false);
            }
        });
    }

    /**
     * Shows the update card when the release on the server is newer than this build. The app name
     * is the package name, as for every other call.
     */
    private void checkForUpdate() {
        if (null == beltenorApiManager || null == beltenorApiManager.getService() || getContext() == null) {
            return;
        }

        addCall(beltenorApiManager.getService().getUploadedVersion(getContext().getPackageName()),
                new BaseFragment.CommonDetacheableCallback<String>() {
                    @Override
                    public void onResponse(Response<String> response) {
                        super.onResponse(response);

                        if (updateLayouts != null && response.isSuccessful() && response.body() != null
                                && isNewerVersion(response.body(), BuildConfig.VERSION_NAME)) {
                            updateLayouts.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // No card and no error message: the check is only a hint.
                    }
                });
    }

    /**
     * Compares dotted versions part by part as numbers: "3.2.0" is newer than "3.1.9". A part that
     * is not a number makes the versions count as equal.
     */
    private static boolean isNewerVersion(String remote, String local) {
        String[] remoteParts = remote.trim().split("\\.");
        String[] localParts = local.trim().split("\\.");
        int length = Math.max(remoteParts.length, localParts.length);

        try {
            for (int i = 0; i < length; i++) {
                int r = i < remoteParts.length ? Integer.parseInt(remoteParts[i]) : 0;
                int l = i < localParts.length ? Integer.parseInt(localParts[i]) : 0;
                if (r != l) {
                    return r > l;
                }
            }
        } catch (NumberFormatException e) {
            return false;
        }
        return false;
    }

    /**
     * Same arguments as the history page uses, plus "FROM" so back returns here.
     */
    private void openTripDetails(Request request) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("request", request);
        bundle.putString("FROM", FROM_HOME);
        AppBus.getInstance().post(new ChangePageRequest(Page.HISTORY_DETAILS, bundle));
    }

    @OnClick(R.id.bookNowButton)
    void bookNow() {
        // Mis-clicking prevention, using threshold of 1000 ms
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }

        AppBus.getInstance().post(new ChangePageRequest(Page.LOCATION));

        mLastClickTime = SystemClock.elapsedRealtime();
    }

    /**
     * Opens this app's store page, in the store app when there is one, else in the browser.
     */
    @OnClick(R.id.updateNote)
    void updateApplication() {
        final String appPackageName = getContext().getPackageName();

        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AndroidUtils.PLAY_STORE_LINK + appPackageName)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AndroidUtils.UPDATED_PLAY_STORE_LINK + appPackageName)));
        }
    }

    @OnClick(R.id.viewAllNotifications)
    void viewAllNotifications() {
        AppBus.getInstance().post(new ChangePageRequest(Page.NOTIFICATIONS));
    }

    @OnClick(R.id.viewAllActivities)
    void setRecyclerViewActivities() {
        AppBus.getInstance().post(new ChangePageRequest(Page.HISTORY));
    }

    /**
     * Opens the trip page while a trip with a driver is going on, else the booking page.
     */
    @OnClick(R.id.item_trip)
    void goToTrip() {
        final Request currentRequest = beltenorEngine != null ? beltenorEngine.getCurrentRequest() : null;

        if (currentRequest != null && currentRequest.getDriverId() != null && currentRequest.getUnloadedAt() == null) {
            AppBus.getInstance().post(new ChangePageRequest(Page.TRIP));
        } else {
            AppBus.getInstance().post(new ChangePageRequest(Page.LOCATION));
        }
    }
}
