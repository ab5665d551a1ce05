/*
 * Shows the passenger's past trips in a paged, pull-to-refresh list and reacts to trip events from
 * the app bus while this screen is open. onRefresh resets the paging offset and empties the
 * adapter, then loadData asks the engine for one page. The scroll listener calls loadData again
 * near the end of the list, delayed by one second. Each response advances loadedTripCount by the
 * raw page size, but only accepted trips reach the adapter, so the offset and the number of
 * visible rows can differ. onAsyncEvent runs on the UI thread, updates the engine's current
 * request, raises notifications and posts ChangePageRequest events to move to other pages.
 */
package co.beltenor.gleek.passenger.fragments;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import co.beltenor.core.engine.messaging.Message;
import co.beltenor.core.engine.models.Request;
import co.beltenor.core.engine.models.Session;
import co.beltenor.core.engine.models.User;
import co.beltenor.core.managers.AppBus;
import co.beltenor.core.ui.BaseFragment;
import co.beltenor.core.ui.components.DialogType;
import co.beltenor.core.utils.AppVisibility;
import co.beltenor.core.utils.AsyncEvent;
import co.beltenor.core.utils.OneShotTimer;
import co.beltenor.gleek.passenger.ChangePageRequest;
import co.beltenor.gleek.passenger.Page;
import co.beltenor.gleek.passenger.R;
import co.beltenor.gleek.passenger.adapters.TripHistoryAdapter;
import co.beltenor.gleek.passenger.components.BasePassengerFragment;
import co.beltenor.gleek.passenger.components.EndlessScroller;
import co.beltenor.gleek.passenger.di.component.FragmentComponent;
import co.beltenor.gleek.passenger.listeners.TripItemEventListener;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Also acts as the refresh listener for its own swipe layout; it registers itself as that listener
 * in onCreateView.
 */
public class HistoryFragment extends BasePassengerFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String REQUESTLIST_KEY = "requestList";

    @BindView(R.id.recycler)
    protected RecyclerView recyclerView;

    @BindView(R.id.swipe_refresh)
    protected SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.empty_history_message)
    protected TextView emptyHistoryMessage;

    private EndlessScroller endlessScroller;
    private TripHistoryAdapter tripHistoryAdapter;
    /**
     * Page size sent with every request and also handed to EndlessScroller's constructor, so the
     * server page and the scroller agree on 20 items.
     */
    private int pageLimit = 20;

    /**
     * Number of trips received from the server so far, before filtering.
     */
    private int loadedTripCount = 0;

    @BindView(R.id.noActivitiesLayout)
    protected LinearLayout noActivitiesLayout;

    /**
     * Elapsed-realtime stamp of the last accepted book-now click. Because it starts at 0, the
     * first click passes as long as the device has been up for more than one second.
     */
    private long mLastClickTime = 0;

    private ArrayList<Request> requestList = new ArrayList<>();
    private Unbinder unbinder;

    public HistoryFragment() {
        //required empty constructor
    }

    /**
     * loadData and onAsyncEvent read beltenorEngine, beltenorApiManager, dialogBox and
     * googleApiClientManager, which are expected to be set by this injection before those run.
     */
    @Override
    protected void injectDependencies(FragmentComponent fragmentComponent) {
        fragmentComponent.inject(this);
    }

    /**
     * Sets no arguments, so all of the screen's data comes from the server load that starts in
     * onViewCreated.
     */
    public static HistoryFragment newInstance() {
        HistoryFragment fragment = new HistoryFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.v3_fragment_ride_history, container, false);

        // Fields annotated with @BindView stay null until this call. The returned Unbinder is kept
        // so that onDestroyView can release them.
        unbinder = ButterKnife.bind(this, view);

        loadView(R.id.toolbar_contents, R.layout.component_dialog_toolbar_title_only);
        showActionBarMenu(false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().show();

        Window window = getActivity().getWindow();

        // The light-status-bar flag needs API 23, so older devices keep their default status bar.
        // The flag turns the icons dark so they stay visible on the white bar set below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.white));
        }

        TextView title = ((TextView) getActivity().findViewById(R.id.dialog_title));
        title.setText(getResources().getString(R.string.history));

        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        endlessScroller = new EndlessScroller(pageLimit, lm) {
            Runnable runnable;
            final Handler handler = new Handler();
            @Override
            public void onScrolledToEnd(int firstVisibleItemPosition) {
                super.onScrolledToEnd(firstVisibleItemPosition);
                // Debounce loading of the next page
                handler.removeCallbacks(runnable);
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        loadData();
                    }
                };
                // Each end-of-list event cancels any pending load and schedules a new one, so a
                // burst of events becomes one loadData call. For example, events at 0 ms and 400
                // ms give a single load at 1400 ms.
                handler.postDelayed(runnable, 1000);
            }
        };

        tripHistoryAdapter = new TripHistoryAdapter(getContext());
        // The fragment object can outlive its view, while the adapter above is new each time the
        // view is built. Resetting the offset here keeps it matched to that empty adapter.
        loadedTripCount = 0;

        tripHistoryAdapter.setEventListener(new TripItemEventListener() {
            @Override
            public void onTripClicked(Request request) {
                // The clicked trip goes to the details page as a Parcelable under the key
                // "request", and the receiving page reads it by that key.
                final Bundle bundle = new Bundle();
                bundle.putParcelable("request", request);
                AppBus.getInstance().post(new ChangePageRequest(Page.HISTORY_DETAILS, bundle));
            }
        });

        recyclerView.setLayoutManager(lm);
        recyclerView.addOnScrollListener(endlessScroller);
        recyclerView.setAdapter(tripHistoryAdapter);
        swipeRefreshLayout.setOnRefreshListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Posting onto the layout's queue runs the first refresh after view creation has finished
        // rather than inside it, so the spinner that loadData starts appears on a view that has
        // been laid out.
        swipeRefreshLayout.post(new Runnable() {
            public void run() {
                onRefresh();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the base handling, the bus is asked to switch to the home page.
        AppBus.getInstance().post(new ChangePageRequest(Page.HOME));
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        outState.putSerializable(REQUESTLIST_KEY, requestList);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            unbinder.unbind();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // Order matters here. The offset is zeroed and the adapter emptied before the load, so
        // page one replaces the list instead of being added after the old rows.
        loadedTripCount = 0;
        tripHistoryAdapter.clear();
        loadData();
    }

    private void loadData() {
        // After onDestroyView the binding has set this field to null, so a delayed load that fires
        // later stops here without touching any views.
        if (swipeRefreshLayout == null) {
            return;
        }

        swipeRefreshLayout.setRefreshing(true);

        // With no engine, nothing is requested and only the spinner is stopped.
        if (beltenorEngine != null) {
            // Each request passes the number of trips already received plus the page size.
            // With 40 trips received, the call is getRequests(40, 20).
            addCall(beltenorEngine.getRequests(loadedTripCount, pageLimit),
                    new BaseFragment.CommonDetacheableCallback<List<Request>>() {
                        @Override
                        public void onResponse(Response<List<Request>> response) {
                            super.onResponse(response);

                            hideLoadingIcon();

                            swipeRefreshLayout.setRefreshing(false);

                            // A response that is not successful leaves both the offset and the
                            // list unchanged; only the spinner has been stopped.
                            if (response.isSuccessful()) {
                                if (response.body().size() > 0) {
                                    // The offset grows by the raw page size, not by the filtered
                                    // count. A page of 20 with 5 unaccepted trips adds 15 rows but
                                    // still moves the offset on by 20.
                                    loadedTripCount += response.body().size();

                                    List<Request> filteredByAccepted =  new ArrayList<>();

                                    for (Request request : response.body()) {
                                        // Only trips with an acceptance time are shown. The others
                                        // still count toward paging but are dropped here.
                                        if (request.getAcceptedAt() != null) {
                                            filteredByAccepted.add(request);
                                        }
                                    }

                                    Log.e(LocationFragment.TAG, "onResponse: " + response.body().size());
                                    tripHistoryAdapter.addAll(filteredByAccepted);
                                    noActivitiesLayout.setVisibility(View.GONE);
                                    tripHistoryAdapter.notifyDataSetChanged();
                                } else {

                                    // An empty page that follows earlier rows changes nothing. The
                                    // empty-state layout appears only when the list has no rows,
                                    // as on a first load that returns no trips.
                                    if (tripHistoryAdapter.getItemCount() == 0 && response.body().size() == 0) {
                                        noActivitiesLayout.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            super.onFailure(t);
                            // A failed call only stops the spinner. The offset stays where it was,
                            // so the next load asks for the same page again.
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });

        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @OnClick(R.id.bookNowButton)
    void bookNow() {
        // Mis-clicking prevention, using threshold of 1000 ms
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
            return;
        }

        AppBus.getInstance().post(new ChangePageRequest(Page.LOCATION));

        // The stamp is taken only after an accepted click, so rejected clicks do not extend the
        // 1000 ms window.
        mLastClickTime = SystemClock.elapsedRealtime();
    }

    /**
     * Bus event ids that this fragment handles. Each constant's ordinal is passed to
     * createNotification, so reordering the constants changes those values; for example, END_TRIP
     * is 1 and REQUEST_CANCELLED is 3.
     */
    private enum AsyncEventType  {
        START_TRIP, END_TRIP, MESSAGED, REQUEST_CANCELLED, REQUEST_CANCELLED_FAILED,
        DRIVER_CANCEL_REQUEST, PONG;
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onAsyncEvent(final AsyncEvent asyncEvent) {
        // The work moves to the UI thread because it touches views and navigation. The activity is
        // checked again inside the runnable because the fragment can detach before the runnable
        // runs.
        getActivity().runOnUiThread(new BaseFragment.CommonRunnable() {
            @Override
            public void runThis() {
                if (getActivity() == null) {
                    return;
                }

                final AsyncEventType eventId = asyncEvent.getEventId(AsyncEventType.class);
                if (eventId == null) {
                    return;
                }

                switch (eventId) {
                    case START_TRIP:
                        final Request currentRequest = beltenorEngine.getCurrentRequest();
                        startAlert("ride");

                        // Notifications are raised only while the app is not visible, whereas
                        // startAlert runs either way.
                        if (!AppVisibility.isApplicationVisible()) {
                            createNotification("RideNow", getString(R.string.trip_started),
                                    R.drawable.beltenor_logo_taxi_only_white, eventId.ordinal());
                        }

                        // Load time and load location are filled in only when missing, so a
                        // repeated start event keeps the first values. The unload time is then
                        // cleared, so the request reads as in progress.
                        if (currentRequest.getLoadedAt() == null) {
                            currentRequest.setLoadedAt(new Date());
                        }

                        if (googleApiClientManager.getLastLocation() != null && currentRequest.getLoadLocation() == null) {
                            currentRequest.setLoadLocation(googleApiClientManager.getLastLocation());
                        }

                        currentRequest.setUnloadedAt(null);

                        // The edited request is written back to the engine before the app moves to
                        // the trip page.
                        beltenorEngine.setCurrentRequest(currentRequest);

                        AppBus.getInstance().post(new ChangePageRequest(Page.TRIP));

                        break;
                    case END_TRIP:
                        // Unlike START_TRIP, the ended request comes from the event argument
                        // rather than from the engine.
                        final Request req = ((Request) asyncEvent.getArg());

                        if (!AppVisibility.isApplicationVisible()) {
                            createNotification("RideNow", getString(R.string.trip_ended),
                                    R.drawable.beltenor_logo_taxi_only_white, eventId.ordinal());
                        }

                        startAlert("ride");

                        req.setUnloadedAt(new Date());

                        if (beltenorEngine.getCurrentLocation() != null) {
                            req.setUnloadLocation(beltenorEngine.getCurrentLocation());
                        }

                        beltenorEngine.setCurrentRequest(req);

                        // Navigation to driver rating waits for the end_trip_transition delay. The
                        // bundle reads the from and to locations from the engine when the timer
                        // fires, not at this point.
                        OneShotTimer oneShotTimer =
                                new OneShotTimer(getResources().getInteger(R.integer.end_trip_transition)) {
                                    @Override
                                    public void onDone() {
                                        Bundle bundle = new Bundle();

                                        bundle.putParcelable("request", req);
                                        bundle.putParcelable("loc", beltenorEngine.getFrom());
                                        bundle.putParcelable("locTo", beltenorEngine.getTo());

                                        AppBus.getInstance().post(new ChangePageRequest(Page.RATE_DRIVER, bundle));

                                        beltenorApiManager.setMesssages(new ArrayList<Message>());
                                    }

                                };

                        oneShotTimer.start();
                        // Messages are cleared now and again when the timer fires, so anything
                        // added during the delay is cleared as well.
                        beltenorApiManager.setMesssages(new ArrayList<Message>());

                        // Refreshes the stored passenger stats now that the trip has ended.
                        updateTripCount();

                        break;
                    case REQUEST_CANCELLED:
                        Request arg = (Request) asyncEvent.getArg();

                        // Rating is offered only for a request that was never unloaded, and this
                        // bundle carries the request without any locations.
                        if (arg.getUnloadedAt() == null) {
                           Bundle bundle = new Bundle();
                           bundle.putParcelable("request", arg);
                           AppBus.getInstance().post(new ChangePageRequest(Page.RATE_DRIVER, bundle));
                        }

                        if (!AppVisibility.isApplicationVisible()) {
                            createNotification("RideNow", "You have cancelled your request.",
                                    R.drawable.beltenor_logo_taxi_only_white, eventId.ordinal());
                        }

                        updateTripCount();

                        break;
                    case REQUEST_CANCELLED_FAILED:
                        startAlert("ride");

                        if (!AppVisibility.isApplicationVisible()) {
                            createNotification("RideNow", getString(R.string.cancel_trip_failed),
                                    R.drawable.beltenor_logo_taxi_only_white, eventId.ordinal());
                        }

                        break;
                    case DRIVER_CANCEL_REQUEST:
                        updateTripCount();
                        // The current request and the messages are cleared only when the dialog is
                        // confirmed, not when it opens.
                        dialogBox.showDialog(DialogType.OK, "Trip Cancelled",
                                "Your trip was cancelled by the driver because you " +
                                        "werenot at your designated pickup point.",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        AppBus.getInstance().post(new ChangePageRequest(Page.LOCATION));
                                        beltenorApiManager.setMesssages(new ArrayList<Message>());
                                        beltenorEngine.clearCurrentRequest();
                                    }
                        });
                        break;
                    case PONG:
                    // PONG falls through and is handled exactly like MESSAGED. A message is
                    // forwarded only while a current request exists that has not been unloaded. If
                    // the argument is not a Message, the cast throws, and the exception is caught
                    // and logged.
                    case MESSAGED:
                        try {
                            final Request req1 = beltenorEngine.getCurrentRequest();
                            if (req1 != null && req1.getUnloadedAt() == null) {
                                messageDriver(((Message) asyncEvent.getArg()));
                            }
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Appends only when the manager already holds at least one message. With a null or empty list,
     * the message is not stored here.
     */
    private void messageDriver(Message message) {
        if (beltenorApiManager != null && beltenorApiManager.getMessages() != null && beltenorApiManager.getMessages().size() > 0) {
            beltenorApiManager.addMessage(message);
        }
    }

    /**
     * Fetches passenger stats for the session's user. On success, it attaches the stats to that
     * user and writes the session back through setSession. A failed or unsuccessful call leaves
     * the session as it was.
     */
    private void updateTripCount() {
        final User user = beltenorApiManager.getSession().getUserId();
        if (beltenorApiManager != null && beltenorApiManager.getService() != null) {
            beltenorApiManager.getService()
                    .getPassengerStats(user.getId())
                    .enqueue(new Callback<User.PassengerStats>() {
                        @Override
                        public void onResponse(Call<User.PassengerStats> call, Response<User.PassengerStats> response) {
                            if (response.isSuccessful()) {
                                user.setPassengerStats(response.body());

                                Session session = beltenorApiManager.getSession();
                                session.setUserId(user);

                                beltenorApiManager.setSession(session);
                            } else {
                                if (!"production".contentEquals("production")) {
                                    Toast.makeText(getActivity(), "Error getting passenger stats", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<User.PassengerStats> call, Throwable t) {
                            if (!"production".contentEquals("production")) {
                                Toast.makeText(getActivity(), "Error getting passenger stats", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }
}
