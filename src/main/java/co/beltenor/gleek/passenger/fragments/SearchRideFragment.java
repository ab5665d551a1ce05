/*
 * Runs the waiting screen shown after a ride request is sent: it freezes the map on the pickup
 * point, starts a pulsing animation, draws the route from pickup to dropoff with a fare estimate,
 * and shows the live search status. onCreate restores the booking area from preferences and starts
 * and binds the MessageReciever service. onCreateView binds the views and reads the trip points
 * and the engine's current request. onMapReady and onMapLoaded then draw markers and the route.
 * Bus events reach onAsyncEvent, which retries once, ends the search, records driver locations or
 * moves to the trip page. Shared state is request, isCancelled (persisted under CANCELLED_KEY),
 * second and driversSent.
 */
package co.beltenor.gleek.passenger.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import co.beltenor.core.engine.models.BookingArea;
import co.beltenor.core.engine.models.DeviceSession;
import co.beltenor.core.engine.models.DeviceSessionSearchResult;
import co.beltenor.core.engine.models.Promo;
import co.beltenor.core.engine.models.Request;
import co.beltenor.core.engine.models.TripPoint;
import co.beltenor.core.managers.AppBus;
import co.beltenor.core.ui.components.DialogType;
import co.beltenor.core.utils.AsyncEvent;
import co.beltenor.core.utils.DateUtil;
import co.beltenor.core.utils.PrefStore;
import co.beltenor.gleek.passenger.ChangePageRequest;
import co.beltenor.gleek.passenger.Page;
import co.beltenor.gleek.passenger.R;
import co.beltenor.gleek.passenger.SingleTons;
import co.beltenor.gleek.passenger.components.SpotsMapFragment;
import co.beltenor.gleek.passenger.notifications.MessageReciever;

import com.directions.route.Route;
import com.directions.route.RouteException;
import com.directions.route.Routing;
import com.directions.route.RoutingListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Search for nearby drivers
 */
public class SearchRideFragment extends SpotsMapFragment {
    public static final String TAG = SearchRideFragment.class.getName();
    /**
     * Preference key that marks a search as ended. It is written whenever the search stops
     * unsuccessfully or is cancelled, read in onResume when the engine has no current request, and
     * removed once the request is accepted or the cancelled dialog is dismissed.
     */
    private static final String CANCELLED_KEY = "isCancelled";
    /**
     * Static, so every instance shares it. The serviceConnection callbacks set it, and stopService
     * reads it so that unbindService runs at most once per binding.
     */
    private static boolean serviceConnected;
    private Unbinder unbinder;
    private Call<List<BookingArea>> bookingAreasRequest;
    /**
     * Activity-private preferences that hold the booking area as JSON under "key". They are
     * reassigned on each initializeBookFee call.
     */
    protected static SharedPreferences mPrefs;
    /**
     * Pickup and dropoff points, taken from the "loc" and "locTo" arguments and passed on in the
     * bundle when moving to the trip page.
     */
    TripPoint from;
    TripPoint to;
    /**
     * Local copy of the engine's current request, refreshed from beltenorEngine in onResume,
     * displayDriverCount and several event cases.
     */
    Request request;
    /**
     * Non-null once the service has been started, so onCreate starts and binds it only once per
     * fragment instance.
     */
    private Intent messageReciever;
    private MessageReciever mReciever;
    @BindView(R.id.total_fare_estimate)
    protected TextView fareEstimateView;
    @BindView(R.id.fare_estimate_layout)
    protected CardView fare_estimate_layout;
    @BindView(R.id.pulsator)
    protected PulsatorLayout pulsator;
    @BindView(R.id.addressView)
    protected TextView addressView;
    @BindView(R.id.backButton)
    protected Button backButton;
    @BindView(R.id.cancelButton)
    protected Button cancelButton;
    @BindView(R.id.lineDivider)
    protected LinearLayout lineDivider;
    @BindView(R.id.bookingButton)
    protected Button bookingButton;
    @BindView(R.id.location_header)
    protected CardView locationHeader;
    @BindView(R.id.optionLayout)
    protected LinearLayout optionLayout;
    @BindView(R.id.searchingDriverLayout)
    protected CardView searchingDriverLayout;
    @BindView(R.id.searchingDriverText)
    protected TextView searchingDriverText;
    @BindView(R.id.fareLabelView)
    protected TextView fareLabelView;
    @BindView(R.id.spot_indicator_icon)
    protected ImageView spotIndicatorIcon;
    protected TextView titleView;
    /**
     * Driver markers now on the map. Each nearby-driver update removes all of them and rebuilds
     * the list.
     */
    private ArrayList<Marker> nearbyDrivers = new ArrayList<>();
    int receiveCount = 0;
    /**
     * Grows by one entry for each DRIVER_RECEIVE_LOCATION event, with no check for repeats, so the
     * same driver reported twice gives two entries. The whole list is sent to the server every
     * time.
     */
    List<HashMap<String, Object>> driversSent = new ArrayList<>();
    /**
     * True once the single automatic retry after REQUEST_FAILED has been sent. A second failure
     * then ends the search, and displayDriverCount uses this flag to pick the retry label.
     */
    boolean second = false;
    @BindView(R.id.newPickUpView)
    protected TextView newPickView;
    @BindView(R.id.newDropOffView)
    protected TextView newDropOffView;
    @BindView(R.id.promoText)
    protected TextView promoText;
    @BindView(R.id.icon_percent)
    protected ImageView percentIcon;
    /**
     * Once true, onResume returns early and later REQUEST_FAILED or REQUEST_CANCELLED events are
     * ignored, so the end-of-search dialog is not shown twice.
     */
    boolean isCancelled;
    /**
     * Route query still in progress. displayDestinationRoute cancels it before starting a new one,
     * so stale results are not drawn.
     */
    private Routing destinationRouteQuery;

    /**
     * Callers must set arguments holding "loc" and "locTo": onCreateView reads both from
     * getArguments() and calls getName() on each.
     */
    public static SearchRideFragment newInstance() {
        return new SearchRideFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the service starts and needs an attached activity, because it reads
        // getActivity().getPreferences.
        initializeBookFee();

        if (messageReciever == null) {
            Context context = getActivity().getApplicationContext();
            // This instance only supplies the class for the explicit Intent. Android creates its
            // own service object when the Intent is started.
            mReciever = new MessageReciever(beltenorEngine, beltenorApiManager, prefStore);
            messageReciever = new Intent(getActivity().getApplicationContext(), mReciever.getClass());
            messageReciever.putExtra("Event", 0);
            // The service is both started and bound. Starting it keeps it running after
            // stopService unbinds it, and binding drives serviceConnected through
            // serviceConnection.
            context.startService(messageReciever);
            context.bindService(messageReciever, serviceConnection, Context.BIND_AUTO_CREATE);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Replaces the toolbar contents with the dialog toolbar. This must happen before the
        // button_dialog_left, button_dialog_right_icon and dialog_title lookups below, which
        // search the activity's views.
        loadView(R.id.toolbar_contents, R.layout.component_dialog_toolbar);
        showActionBarMenu(false);

        View view = inflater.inflate(R.layout.v3_fragment_search_ride, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The engine's current request drives the address, the promo text, the timestamps and the
        // route. A null request leaves those parts as the layout defines them.
        request = beltenorEngine.getCurrentRequest();

        from = getArguments().getParcelable("loc");
        to = getArguments().getParcelable("locTo");

        if (request != null) {
            // Prefers the destination point's name and falls back to the request's own dropoff
            // address when no "locTo" was passed.
            addressView.setText((to != null) ? to.getName() : request.getDropoffAddress());
            beltenorEngine.setCurrentRequest(request);
        }
        if (request != null) {
            // Stamps the start of the search. The timeout checks in onResume measure from this
            // time.
            request.setCreatedAt(new Date());

        }
            ((ImageButton) getActivity().findViewById(R.id.button_dialog_left)).setOnClickListener((view1 -> SearchRideFragment.this.cancel()));
            // Switches the layout from the booking form to the searching state: the booking
            // controls are hidden, and the cancel button, search status and promo text are shown.
            lineDivider.setVisibility(View.GONE);
            locationHeader.setVisibility(View.GONE);
            bookingButton.setVisibility(View.GONE);
            optionLayout.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            searchingDriverLayout.setVisibility(View.VISIBLE);
            promoText.setVisibility(View.VISIBLE);

        // The NullPointerException catch covers a request with no promo object, which leaves
        // promoText unchanged.
        try {
            if (request != null) {
                if (request.getPromo().getCode() != null) {
                    promoText.setText(request.getPromo().getCode().toUpperCase());
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }


            ((ImageButton) getActivity().findViewById(R.id.button_dialog_right_icon)).setVisibility(View.INVISIBLE);
            titleView = getActivity().findViewById(R.id.dialog_title);


        // Keeps the camera fixed on the pickup point instead of following the user.
        setMapAutoCenter(false);
        setFreezeMap();

        searchingDriverText.setText(R.string.label_informing_drivers);
        cancelButton.setOnClickListener((view14) -> onBackPressed());

        backButton.setOnClickListener(view1 -> onBackPressed());
        newPickView.setText(from.getName());
        newDropOffView.setText(to.getName());

        return view;
    }

    /**
     * Calls super first and then asks the engine to cancel. The on-screen result of that
     * cancellation is handled by the REQUEST_CANCELLED and REQUEST_CANCELLED_FAILED cases of
     * onAsyncEvent.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        cancel();

    }

    @Override
    public void onResume() {
        super.onResume();

        // A search that already ended has shown its dialog, so the timeout and acceptance checks
        // are skipped.
        if (isCancelled) {
            return;
        }

        // Uses the engine's request when one exists and otherwise keeps the field, so a recreated
        // fragment can still test its last request.
        boolean validRequest = beltenorEngine != null && beltenorEngine.getCurrentRequest() != null;
        request = validRequest ? beltenorEngine.getCurrentRequest() : request;
        try {
            if (request != null)
                if (request.getCreatedAt() != null)
                    if (new Date().after(DateUtil.addDate(request.getCreatedAt(), 60000))) {
                        pulsator.stop();
                        isCancelled = true;
                        // The flag is persisted so that a later resume with no current request, in
                        // the else branch below, can show the cancelled dialog.
                        prefStore.savePrefs(new PrefStore.OnSavePrefs() {
                            @Override
                            public void onSave(SharedPreferences.Editor editor) {
                                editor.putBoolean(CANCELLED_KEY, isCancelled);
                            }
                        });
                        searchingDriverText.setText(R.string.unsuccessful_request);
                        dialogBox.showDialog(DialogType.OK, R.string.search, R.string.search_unsuccessful, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                AppBus.getInstance().post(new ChangePageRequest(Page.BACK_ACTION));
                            }
                        });
                    }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (validRequest && request != null) {
            // Second end condition, checked only when the engine holds a request: a createdAt
            // later than DateUtil.getFuture(60000) also ends the search as unsuccessful.
            if (request.getCreatedAt() != null && request.getCreatedAt().after(DateUtil.getFuture(60000))) {
                pulsator.stop();
                isCancelled = true;
                prefStore.savePrefs((editor) -> editor.putBoolean(CANCELLED_KEY, isCancelled));
                searchingDriverText.setText(R.string.unsuccessful_request);
                dialogBox.showDialog(DialogType.OK, R.string.search, R.string.search_unsuccessful, (dialogInterface, i) -> {
                    AppBus.getInstance().post(new ChangePageRequest(Page.BACK_ACTION));
                });
            } else if (request.getAcceptedAt() != null) {

                // Removes booking notes, promo code and the cancelled flag, so the next booking
                // starts without them.
                prefStore.savePrefs((editor) -> {
                    editor.remove("bookingNotes");
                    editor.remove("promoCode");
                    editor.remove(CANCELLED_KEY);

                });

                Bundle bundle = new Bundle();
                bundle.putParcelable("loc", from);
                bundle.putParcelable("locTo", to);
                AppBus.getInstance().post(new ChangePageRequest(Page.TRIP, bundle));
            }

        } else {
            // No current request: the result comes only from the persisted flag, which defaults to
            // false when the key is absent.
            isCancelled = false;
            if (prefStore != null) {
                if (prefStore.reader() != null) {
                    isCancelled = prefStore.reader().getBoolean(CANCELLED_KEY, false);
                }
            }

            if (isCancelled) {
                dialogBox.showDialog(DialogType.OK, R.string.search, R.string.search_cancelled, (dialogInterface, i) -> {
                    // The key is removed only when the user confirms, so leaving without
                    // confirming shows the dialog again on the next resume.
                    prefStore.savePrefs((editor) -> editor.remove(CANCELLED_KEY));
                    AppBus.getInstance().post(new ChangePageRequest(Page.BACK_ACTION));
                });
            }
        }

        // Unbinds on every resume. The started service keeps running, and the serviceConnected
        // check makes repeat calls do nothing.
        stopService();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings created in onCreateView. Code that runs after this
        // must not touch the bound views.
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        // Unbinds before super.onDestroy so the connection does not outlive the fragment.
        stopService();
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        super.onMapReady(map);
        map.setTrafficEnabled(false);
        UiSettings settings = map.getUiSettings();
        settings.setZoomControlsEnabled(false);
        settings.setCompassEnabled(false);
        // All gestures are turned off, so the map stays a static picture of the pickup area during
        // the search.
        settings.setAllGesturesEnabled(false);
        settings.setScrollGesturesEnabled(false);


        Request r = beltenorEngine.getCurrentRequest();
        if (r != null) {
            // Assumes a request from the engine always has a pickup location. The camera, the user
            // marker and the pickup marker all go to that same point.
            LatLng latLng = r.getPickupLocation().toLatLng();
            centerMap(latLng, getResources().getInteger(R.integer.focus_zoom));
           moveUserMarker(latLng);
            movePickupMarker(latLng);
        }

        setFreezeMap();

        // Sets the initial search label once the map is ready, using the engine's current request.
        displayDriverCount(false);

    }

    @Override
    protected void onSpotsAdded() {

    }

    @Override
    public void onMapLoaded() {
        // The null check covers the case where the views are not bound when the map finishes
        // loading.
        if (pulsator != null) {
            pulsator.start();
        }

        // Reuses routes already computed and held in SingleTons.PolyLine when both are present.
        // Otherwise it asks the router for a fresh pickup-to-dropoff route.
        if (SingleTons.PolyLine.getPolyline() != null && SingleTons.PolyLine.getRoutes() != null) {
            try {
                displayRoute();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            displayDestinationRoute();
        }
    }

    /**
     * Handles connection between the service and activity
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected: ");
            serviceConnected = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected: ");
            serviceConnected = false;
        }
    };

    /**
     * Handles termination of service
     */
    private void stopService() {

        // The flag is cleared before unbindService, because unbinding a connection that is not
        // bound throws IllegalArgumentException. getActivity() must still return an activity here.
        if (serviceConnected) {
            serviceConnected = false;
            Context context = getActivity().getApplicationContext();
            if (context != null) {
                Log.d(TAG, "stopService: ");
                context.unbindService(serviceConnection);
            }
        }

    }

    @Override
    public boolean showDrawerMenu() {
        return false;
    }

    /**
     * Display a route in map
     */
    private void displayRoute() {
        if (this.request == null) {
            return;
        }
        Route route = getShortestRoute(SingleTons.PolyLine.getRoutes());
        LatLng userLatlng = this.request.getPickupLocation().toLatLng();

        checkForPinnedMarkers();
        if (userLatlng != null) {
            movePickupMarker(userLatlng);
        }

        moveDropoffMarker(this.request.getDropoffLocation().toLatLng());

        Log.e(TAG, "displayRoute: " + this.request.getFareEstimate().toString());



        long[] fareEstimates = {0, 0};
        long[] nFare;
        // Every session branch takes the request's own estimate. The {0, 0} default remains only
        // when beltenorEngine is null.
        if (beltenorEngine != null) {
            if (beltenorApiManager.getSession().getEmployeeId() != null) {
                if (!beltenorApiManager.getSession().getEmployeeId().getRole().equals("corporate account")) {
                    // empty/retail session
                    nFare = this.request.getFareEstimate();
                    fareEstimates = nFare;
                } else {
                    // company session
                    nFare = this.request.getFareEstimate();
                    fareEstimates = nFare;

                }
            } else {
                // retail session
                nFare = this.request.getFareEstimate();
                fareEstimates = nFare;

            }
        }
        // getPromoCode() must not be null here. An empty code means no promo, so the plain
        // estimate is shown.
        if (!this.request.getPromoCode().equals(""))
            try {
                fare_estimate_layout.setVisibility(View.VISIBLE);
                fareEstimateView.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColor));
                long[] currentFareEstimates = this.request.getFareEstimate();
                Promo promo;
                promo = this.request.getPromo();
                // Discounts both bounds by the promo value. The cast to long drops any fraction:
                // for example, estimates {1200, 1500} with a promo value of 300 show as {900,
                // 1200}.
                long[] newFareEstimates = getDiscountedFareEstimate(this.request.getFareEstimate(), (long) promo.getValue());
                fareEstimateView.setText(String.format(Locale.getDefault(), "%s", getString(R.string.format_fare_estimate, newFareEstimates[0], newFareEstimates[1])));
                percentIcon.setVisibility(View.VISIBLE);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        else {
            // No promo: shows the raw range, or {0, 0} when beltenorEngine was null.
            fare_estimate_layout.setVisibility(View.VISIBLE);
            fareEstimateView.setText(String.format(Locale.getDefault(), "%s", getString(R.string.format_fare_estimate, fareEstimates[0], fareEstimates[1])));
        }
    }

    //subscribe to async-event to handle updates
    @Subscribe
    public void onAsyncEvent(AsyncEvent event) {
        // Otto may deliver on a background thread, so all view work is posted to the UI thread.
        // The checks inside skip the work if the fragment is being removed or has left its
        // activity by the time it runs.
        getActivity().runOnUiThread(new CommonRunnable() {
            @Override
            public void runThis() {

                if (isRemoving() || getActivity() == null) {
                    return;
                }

                // A null event id is ignored, so only AsyncEventType events are handled here.
                AsyncEventType evt = event.getEventId(AsyncEventType.class);
                if (evt == null) {
                    return;
                }

                switch (evt) {

                    // Allows one automatic retry. On the first failure the request is reset and
                    // sent again, and second becomes true. On the second failure the search ends
                    // with the unsuccessful dialog.
                    case REQUEST_FAILED:
                        if (isCancelled) {
                            return;
                        }

                        if (!second) {
                            searchingDriverText.setText(R.string.search_retry_label);

                            // request1 refers to the same object as the field, so the resets below
                            // also change request.
                            Request request1 = request;
                            // The id and all timestamps are cleared and a new expiry is set
                            // request_lifetime ahead, so the retry goes out as a fresh request.
                            request1.setId(null);
                            request1.setCancelledAt(null);
                            request1.setAcceptedAt(null);
                            request1.setCreatedAt(null);
                            request1.setExpiresAt(DateUtil.getFuture(getResources().getInteger(R.integer.request_lifetime)));

                            beltenorEngine.triggerRequestRide(request1, false);
                            second = true;
                        } else {
                            pulsator.stop();
                            isCancelled = true;
                            prefStore.savePrefs((editor) -> editor.putBoolean(CANCELLED_KEY, isCancelled));
                            searchingDriverText.setText(R.string.unsuccessful_request);
                            dialogBox.showDialog(DialogType.OK, R.string.search, R.string.search_unsuccessful, (dialogInterface, i) -> {
                                AppBus.getInstance().post(new ChangePageRequest(Page.BACK_ACTION));
                            });
                        }

                        break;
                    case REQUEST_CANCELLED_FAILED:
                        // Only the label changes. isCancelled stays false, so the search and its
                        // events continue.
                        searchingDriverText.setText(R.string.unsuccessful_cancel);
                        break;
                    case REQUEST_CANCELLED:
                        // Guards against a repeated cancel event opening a second dialog after the
                        // search already ended.
                        if (isCancelled) {
                            return;
                        }

                        pulsator.stop();
                        isCancelled = true;
                        prefStore.savePrefs((editor) -> editor.putBoolean(CANCELLED_KEY, isCancelled));

                        // The custom dialog's confirm button both dismisses it and pops back.
                        // Without the explicit dismiss the dialog would stay over the previous
                        // page.
                        dialogBox.showCustomDialog(R.layout.v3_dialog_cancel_search, (view, dialog) -> {
                            Button cancelConfirmButton = view.findViewById(R.id.cancelConfirmButton);
                            cancelConfirmButton.setOnClickListener(view1 -> {
                                dialog.dismiss();
                                AppBus.getInstance().post(new ChangePageRequest(Page.BACK_ACTION));
                            });
                        });
                        break;
                    case NEARBY_DRIVERS_UPDATE:
                        // The event argument must be an ArrayList of DeviceSessionSearchResult,
                        // because the unchecked cast fails otherwise.
                        displayNearbyDrivers((ArrayList<DeviceSessionSearchResult>) event.getArg());
                        break;
                    case REQUEST_SUCCESS:
                        searchingDriverText.setText(R.string.done_request);
                        // Unlike the acceptance path in onResume, CANCELLED_KEY is left in place
                        // here.
                        prefStore.savePrefs((editor) -> {
                            editor.remove("bookingNotes");
                            editor.remove("promoCode");
                        });
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("loc", from);
                        bundle.putParcelable("locTo", to);
                        // Forwards the booking fee area from this fragment's arguments, so
                        // getArguments() must be non-null at this point.
                        bundle.putParcelable("bookingFeeArea", getArguments().getParcelable("bookingFeeArea"));
                        Bundle arg = getArguments();
                        if (arg != null) {
                            arg.putParcelable("bookingFeeArea", arg.getParcelable("bookingFeeArea"));
                        }
                        AppBus.getInstance().post(new ChangePageRequest(Page.TRIP, bundle));
                        break;
                    case REQUEST_SUCCESS_RETRY:
                        break;
                    // Refreshes the local request from the engine before updating the label.
                    case SENT_DRIVER_COUNT_CHANGED:
                        request = beltenorEngine.getCurrentRequest();
                        displayDriverCount(false);
                        break;
                    case ACCEPTED_DRIVER_COUNT_CHANGED:
                        break;
                    case NEGOTIATING_REQUEST:
                        searchingDriverText.setText(R.string.finalizing_request);
                        break;
                    // Expects a map with driverId, latitude and longitude, and reshapes it into
                    // {driverId, location: {lat, lng}}. After two reports the body holds both
                    // entries under "driversAvailable".
                    case DRIVER_RECEIVE_LOCATION:
                        request = beltenorEngine.getCurrentRequest();
                        receiveCount++;
                        displayDriverCount(true);

                        HashMap<String, Object> eventData;
                        eventData = (HashMap<String, Object>) event.getArg();

                        HashMap<String, Object> infoMap = new HashMap<>();
                        HashMap<String, Object> loadMap = new HashMap<>();

                        infoMap.put("driverId", eventData.get("driverId"));
                        loadMap.put("lat", eventData.get("latitude"));
                        loadMap.put("lng", eventData.get("longitude"));

                        infoMap.put("location", loadMap);
                        driversSent.add(infoMap);

                        HashMap<String, Object> sentDrivers = new HashMap<>();

                        sentDrivers.put("driversAvailable", driversSent);


                        if (request != null) {

                            // The local list is stored in the request and in the engine first, and
                            // then the whole list is sent to the server under the request id.
                            request.setDriversAvailable(driversSent);
                            beltenorEngine.setCurrentRequest(request);

                            //update request's driver available

                            beltenorApiManager.getService().updateRequest(
                                    request.getId(),
                                    sentDrivers
                            ).enqueue(new Callback<Request>() {
                                @Override
                                public void onResponse(Call<Request> call, Response<Request> response) {
                                    // On success the engine's current request gets the list again.
                                    // A failed call is ignored and the local list is kept.
                                    if (response.isSuccessful()) {
                                        Request r = beltenorEngine.getCurrentRequest();
                                        if (r != null) {

                                            r.setDriversAvailable(driversSent);
                                            beltenorEngine.setCurrentRequest(r);

                                        }
                                    }

                                }

                                @Override
                                public void onFailure(Call<Request> call, Throwable t) {

                                }
                            });
                        }

                        break;
                }
            }
        });
    }

    /**
     * Asks the router for a pickup-to-dropoff route. On success it draws the polyline, places the
     * markers and fills in the fare label and amount.
     */
    private void displayDestinationRoute(){
        if( request == null ){ return; }

        // Cancels an earlier query so that its late result cannot draw a second route.
        if(destinationRouteQuery != null) destinationRouteQuery.cancel(true);

        LatLng userLatlng = this.request.getPickupLocation().toLatLng();
        LatLng eventLatlng = this.request.getDropoffLocation().toLatLng();

        if(userLatlng != null && eventLatlng != null) {
            destinationRouteQuery = createRouter(userLatlng, eventLatlng).withListener(
                    new RoutingListener() {
                        @Override
                        public void onRoutingFailure(RouteException e) {

                        }

                        @Override
                        public void onRoutingStart() {

                        }

                        @Override
                        public void onRoutingSuccess(ArrayList<Route> arrayList, int i) {
                            // The callback runs after the route has been computed, so the request
                            // and the fragment's attachment are checked again before any view or
                            // map work.
                            if (request == null) {
                                return;
                            }

                            Route route = getShortestRoute(arrayList);
                            if (route == null ) {
                                return;
                            }

                            if (!isAdded()) {
                                return;
                            }


                            // Shows the spot indicator only when the dropoff matches a pinned spot
                            // according to hasSpotsPinned.
                            if (spotIndicatorIcon != null)
                            { spotIndicatorIcon.setVisibility(hasSpotsPinned(request.getDropoffLocation().toLatLng()) ? View.VISIBLE : View.GONE) ; }

                            List<LatLng> points = route.getPoints();
                            PolylineOptions options = new PolylineOptions();
                            options.color(ContextCompat.getColor(getActivity(), R.color.brand_primary_opaque));
                            options.width(25);
                            options.addAll(points);
                            getMap().addPolyline(options);


                            checkForPinnedMarkers();
                            movePickupMarker(userLatlng);
                            moveDropoffMarker(request.getDropoffLocation().toLatLng());
                            // The fare stays {0, 0} when beltenorEngine is null or the request has
                            // no fare estimate. The label is chosen from the session's employee
                            // role.
                            long[] fareEstimates = {0,0};
                            long[] nFare;
                            if(beltenorEngine!=null){
                                if (request.getFareEstimate()!=null)
                                    if(beltenorApiManager.getSession().getEmployeeId()!=null) {
                                        if (!beltenorApiManager.getSession().getEmployeeId().getRole().equals("corporate account")) {

                                            // empty/retail session
                                            nFare = request.getFareEstimate();
                                            fareEstimates = nFare;
                                            fareLabelView.setText("Estimated Fare:");
                                        } else {
                                            // company session
                                            nFare = request.getFareEstimate();
                                            fareEstimates = nFare;
                                            fareLabelView.setText("Fixed Fare:");

                                        }
                                    } else {
                                        // retail session
                                        nFare = request.getFareEstimate();
                                        fareEstimates = nFare;
                                        fareLabelView.setText("Estimated Fare:");
                                    }
                            }

                            // getPromoCode() must be non-null here. With a code, the discounted
                            // range replaces the plain estimate, as in displayRoute.
                            if(!request.getPromoCode().equals("")) {

                                fare_estimate_layout.setVisibility(View.VISIBLE);
                                fareEstimateView.setTextColor(ContextCompat.getColor(getActivity(),R.color.textColor));
                                long[] currentFareEstimates = request.getFareEstimate();
                                Promo promo = request.getPromo();
                                try {
                                    long[] newFareEstimates = getDiscountedFareEstimate(request.getFareEstimate(), (long) promo.getValue());
                                    fareEstimateView.setText(String.format(Locale.getDefault(), "%s", getString(R.string.format_fare_estimate, newFareEstimates[0], newFareEstimates[1])));
                                    percentIcon.setVisibility(View.VISIBLE);
                                } catch (NullPointerException e){
                                    e.printStackTrace();
                                }
                            }else {
                                fare_estimate_layout.setVisibility(View.VISIBLE);
                                if (fareEstimates != null) {
                                    // Without a promo, a "corporate account" role shows only the
                                    // upper bound as a fixed fare, and any other role or no
                                    // employee shows the range. For example, {1200, 1500} shows as
                                    // a fixed 1500, or as 1200 to 1500.
                                    if(beltenorApiManager.getSession().getEmployeeId() != null){
                                        if(!beltenorApiManager.getSession().getEmployeeId().getRole().equals("corporate account")) {
                                            fareEstimateView.setText(String.format(Locale.getDefault(), "%s", getString(R.string.format_fare_estimate, fareEstimates[0], fareEstimates[1])));
                                            fareLabelView.setText("Estimated Fare:");
                                        } else {
                                            fareEstimateView.setText(String.format(Locale.getDefault(), "%s", getString(R.string.format_fare_fixed, fareEstimates[1])));
                                            fareLabelView.setText("Fixed Fare:");
                                        }
                                    } else {
                                        fareEstimateView.setText(String.format(Locale.getDefault(), "%s", getString(R.string.format_fare_estimate, fareEstimates[0], fareEstimates[1])));
                                        fareLabelView.setText("Estimated Fare:");
                                    }
                                }
                            }

                        }

                        @Override
                        public void onRoutingCancelled() {

                        }
                    }
            ).build();
        }

        destinationRouteQuery.execute();

    }

    /**
     * Subtracts the promo value from each bound and raises any negative result to zero. For
     * example, {500, 800} with a promo of 600 gives {0, 200}. The input array needs at least two
     * entries.
     */
    private long[] getDiscountedFareEstimate(long[] fareEstimatesL, long promoValue) {
        long[] newFareEstimate = new long[2];
        long lowEstimate = fareEstimatesL[0] - promoValue;
        long highEstimate = fareEstimatesL[1] - promoValue;
        if (lowEstimate<0) {
            lowEstimate = 0;
        }
        if (highEstimate<0) {
            highEstimate=0;
        }
        newFareEstimate[0] = lowEstimate;
        newFareEstimate[1] = highEstimate;
        return newFareEstimate;
    }

    /**
     * Gives the spot marker at the dropoff a 60x60 destination icon. Positions are compared with
     * LatLng.equals, so only an exact coordinate match counts. The drawable must be a
     * BitmapDrawable for the cast to succeed.
     */
    private void checkForPinnedMarkers() {
        List<Marker> spotMarkers = getSpotMarkers();

        for (Marker marker : spotMarkers) {
            if (marker.getPosition().equals(this.request.getDropoffLocation().toLatLng())) {
                Log.d(TAG, "checkForPinnedMarkers: Same");
                Context context = getContext();
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(
                        Bitmap.createScaledBitmap(((BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.icon_spot_dest)).getBitmap(), 60, 60, false)));
            }
        }
    }

    /**
     * Does nothing until the map is ready. Otherwise it removes every old driver marker and plots
     * one marker per result from its coordinates, speed and bearing.
     */
    final void displayNearbyDrivers(ArrayList<DeviceSessionSearchResult> deviceSessionSearchResults) {

        if (!isMapReady()) {
            return;
        }

        //remove markers
        for (Marker marker : nearbyDrivers) {
            marker.remove();
        }

        nearbyDrivers.clear();

        //list through device search result
        for (DeviceSessionSearchResult deviceSessionSearchResult : deviceSessionSearchResults) {

            //plot driver marker
            Marker marker = plotDriverMarker(deviceSessionSearchResult.getObj().getCoordinates().toLatLng(), deviceSessionSearchResult.getObj().getSpeed(), deviceSessionSearchResult.getObj().getBearing());
            nearbyDrivers.add(marker);

        }
    }

    /**
     * Restores the booking area from activity preferences when the singleton is empty, then
     * rewrites the preferences from the singleton. editor.clear() removes every entry in that
     * preferences file, not only "key".
     */
    private void initializeBookFee() {

        if (SingleTons.BookingFee.getBookingArea() == null) {
            Gson gson = new Gson();
            mPrefs = getActivity().getPreferences(Context.MODE_PRIVATE);
            String bFeeString = mPrefs.getString("key", "");
            SingleTons.BookingFee.setBookingArea(gson.fromJson(bFeeString, BookingArea.class));
        }

        mPrefs = getActivity().getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.clear();
        editor.putString("key", new Gson().toJson(SingleTons.BookingFee.getBookingArea()));
        // apply() queues an asynchronous write and commit() then writes synchronously, so the
        // value is on disk before the method returns.
        editor.apply();
        editor.commit();

    }

    /**
     * Same marker refresh as displayNearbyDrivers, but it takes DeviceSession objects directly.
     */
    public void displayNearbyDriversSession(List<DeviceSession> deviceSessions) {

        if (!isMapReady()) {
            return;
        }

        for (Marker marker : nearbyDrivers) {
            marker.remove();
        }

        nearbyDrivers.clear();

        for (DeviceSession deviceSession : deviceSessions) {
            Marker marker = plotDriverMarker(deviceSession.getCoordinates().toLatLng(), deviceSession.getSpeed(), deviceSession.getBearing());
            nearbyDrivers.add(marker);
        }
    }

    /**
     * Only asks the engine to cancel. The screen updates once the cancel events arrive.
     */
    private void cancel() {
        beltenorEngine.triggerCancelRequest();
    }

    /**
     * Reloads the request from the engine, and returns early if the fragment is no longer valid,
     * there is no request, or the request has no driversAvailable list. Otherwise it sets the
     * search label according to whether the retry has been sent.
     */
    final void displayDriverCount(boolean reveal) {


        request = beltenorEngine.getCurrentRequest();
        if (!isValidFragment()) {
            return;
        }

        if (beltenorEngine == null) {
            return;
        }

        if (request == null) {
            return;
        }

        if (request.getDriversAvailable() == null) {
            return;
        }

        List<HashMap<String, Object>> drivers = request.getDriversAvailable();
        if (drivers != null) {
            drivers.size();
        }

        //when searching for drive this label is displayed
        if (!second) {
            searchingDriverText.setText(R.string.label_informing_drivers);
        } else {
            searchingDriverText.setText(R.string.search_retry_label);
        }
    }

    /**
     * Event ids that onAsyncEvent switches on. REQUEST_SUCCESS_RETRY and
     * ACCEPTED_DRIVER_COUNT_CHANGED are accepted but trigger no action.
     */
    enum AsyncEventType {
        NEARBY_DRIVERS_UPDATE,
        SENT_DRIVER_COUNT_CHANGED,
        ACCEPTED_DRIVER_COUNT_CHANGED,
        NEGOTIATING_REQUEST,
        REQUEST_SUCCESS,
        REQUEST_SUCCESS_RETRY,
        REQUEST_FAILED,
        REQUEST_CANCELLED,
        REQUEST_CANCELLED_FAILED,
        DRIVER_RECEIVE_LOCATION,
    }
}
