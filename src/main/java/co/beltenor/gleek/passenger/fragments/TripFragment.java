/*
 * Shows the passenger's booked ride on a map from driver assignment to the end of the trip. On
 * creation it fills the driver, vehicle and fare views from the engine's current request and
 * starts server lookups for the driver rating, operator name and promo. It then starts and binds
 * the message receiver service and pings the driver, and onResume repeats the ping on an interval.
 * Bus events (trip start and end, chat messages, cancellations and PONG position replies) redraw
 * the driver marker, the routes and the dialogs, or move the app to the rating, chat or location
 * page. The request copy, the static `trip` flag, `loaded`, `initialized`, the last driver session
 * and the marker and polylines are state shared by these callbacks, so each handler re-reads the
 * request before using it.
 */
package co.beltenor.gleek.passenger.fragments;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import co.beltenor.core.engine.BookingEventType;
import co.beltenor.core.engine.BeltenorService;
import co.beltenor.core.engine.messaging.Message;
import co.beltenor.core.engine.messaging.SocketAdapter;
import co.beltenor.core.engine.models.BookingArea;
import co.beltenor.core.engine.models.Coordinates;
import co.beltenor.core.engine.models.DeviceSession;
import co.beltenor.core.engine.models.Driver;
import co.beltenor.core.engine.models.Organization;
import co.beltenor.core.engine.models.Promo;
import co.beltenor.core.engine.models.Request;
import co.beltenor.core.engine.models.Session;
import co.beltenor.core.engine.models.TripPoint;
import co.beltenor.core.engine.models.Unit;
import co.beltenor.core.engine.models.User;
import co.beltenor.core.managers.AppBus;
import co.beltenor.core.managers.GoogleApiClientManager;
import co.beltenor.core.managers.SocialProfileManager;
import co.beltenor.core.ui.components.DialogType;
import co.beltenor.core.utils.AppVisibility;
import co.beltenor.core.utils.AsyncEvent;
import co.beltenor.core.utils.DateUtil;
import co.beltenor.core.utils.IntervalTimer;
import co.beltenor.core.utils.LatLngInterpolator;
import co.beltenor.core.utils.MarkerAnimation;
import co.beltenor.core.utils.OneShotTimer;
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
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;
import com.squareup.otto.Subscribe;

import io.socket.client.Ack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Also serves as the gesture listener for `gestureScanner`, which gets touches from the driver
 * details area; only onFling acts, opening the ride details on an upward swipe.
 */
public class TripFragment extends SpotsMapFragment implements GestureDetector.OnGestureListener {
    public static final String TAG = TripFragment.class.getName();
    /**
     * Static, so it keeps its value across instances and recreation. onResume opens the chat page
     * only when this is true and unread messages exist, and clears it before posting the page
     * change so the redirect happens once.
     */
    private static Boolean fromNotif = false;
    /**
     * Static and shared by every instance: true while the ride has not started. START_TRIP sets it
     * false; END_TRIP and REQUEST_CANCELLED set it true. While false, displayDriverRoute and
     * displayDestinationRoute draw nothing, and onMapLoaded skips route drawing.
     */
    static Boolean trip = true;
    /*Get a reference to the AlarmManager*/
    private AlarmManager alarmManager;
    private CountDownTimer CallTimer;
    /**
     * The host activity's private preferences, re-read in onMapLoaded, OneTimeAlert and every bus
     * event. The "ride" key marks that the ride-start alert has already been raised.
     */
    static protected SharedPreferences mPrefs;
    private Unbinder unbinder;
    /**
     * Booking area passed in under "bookingFeeArea"; when present on the first trip it picks the
     * found-driver dialog over the default one.
     */
    private BookingArea parcel;
    /**
     * Set by checkForBookingFee only when the matching area's fee is nonzero; while null, the
     * details dialog hides its fee line.
     */
    private String bookingFeeNote;
    // The currentDeviceSesion Object
    DeviceSession currentDeviceSesion;
    // A handler to update the UI
    final Handler handler = new Handler();
    /**
     * ButterKnife fills these in onCreateView and clears them in onDestroyView, so they are null
     * outside that span, which is why async callbacks test several of them before use.
     */
    @BindView(R.id.location_header)
    protected CardView locationHeader;
    @BindView(R.id.addressView)
    protected TextView addressView;
    @BindView(R.id.backButton)
    protected Button backButton;
    @BindView(R.id.fare_estimate_layout)
    protected CardView fare_estimate_layout;
    @BindView(R.id.total_fare_estimate)
    protected TextView fareEstimateView;
    @BindView(R.id.profile_pic)
    protected ImageView driverAvatarView;
    @BindView(R.id.textview_driver_name)
    protected TextView driverNameView;
    @BindView(R.id.tripDetails)
    protected LinearLayout tripDetails;
    @BindView(R.id.etaView)
    protected TextView etaView;
    @BindView(R.id.spot_indicator_icon)
    protected ImageView spotIndicatorIcon;
    @BindView(R.id.textview_car_model)
    protected TextView carModelView;
    @BindView(R.id.textview_plate_number)
    protected TextView plateNumberView;
    @BindView(R.id.textview_body_number)
    protected TextView bodyNumberView;
    @BindView(R.id.ratingText)
    protected TextView ratingText;
    /**
     * Local copy of the engine's current request, re-read in setupCurrentTripStatus, showDialog
     * and every bus event; END_TRIP replaces it with the event's argument. Null means no booking,
     * and most drawing methods then return or fail.
     */
    Request request;
    @BindView(R.id.infoDivider)
    protected View infoDivider;
    @BindView(R.id.textview_rating)
    protected TextView driverRatingView;
    @BindView(R.id.textview_request_id)
    protected TextView requestIdView;
    @BindView(R.id.driver_details_layout)
    protected View driverDetails;
    @BindView(R.id.rating_bar)
    protected RatingBar ratingBar;
    /**
     * Created in onCreateView with this fragment as its listener and fed touches by the driver
     * details view in setupCurrentTripStatus.
     */
    GestureDetector gestureScanner;
    private Call<List<Driver>> driverRatingRequest;
    /**
     * Routing task from the driver to the pickup point; canceled before a new one starts, in
     * onPause and on START_TRIP so a late result does not draw an old route.
     */
    Routing driverRouteQuery;
    /**
     * Pickup-to-dropoff line drawn by displayRoute or displayDestinationRoute; removed when the
     * ride starts.
     */
    Polyline toDestinationRoute;
    /**
     * Driver-to-pickup line drawn by displayDriverRoute; each new result removes the previous line
     * first.
     */
    Polyline toPassengerRoute;
    /**
     * First booking area whose bounds contain the pickup point, set by checkForBookingFee.
     */
    private BookingArea currentAreaWithFee;
    /**
     * Kept so a repeated checkForBookingFee can cancel the call still in flight.
     */
    private Call<List<BookingArea>> bookingAreasRequest;
    /**
     * Trip points read from the "loc" and "locTo" arguments and handed on to the rating page when
     * the trip ends.
     */
    TripPoint from;
    TripPoint to;
    private int focusZoom;
    /**
     * Despite its name, holds the last driver coordinates seen by displayDriver; the end and
     * cancel flows also store it as the unload location.
     */
    Coordinates currentLocation;
    /**
     * The ride details dialog built by showDetails; END_TRIP dismisses it. foundAdriver below is
     * the found-driver dialog from showDialog, also dismissed on END_TRIP.
     */
    AlertDialog dialog;
    AlertDialog foundAdriver;
    private AsyncEvent asyncEvent;
    private ArrayList<Polyline> pls;
    private ArrayList<Polyline> pls2;
    private boolean chatViewOn = false;
    /**
     * True once setupCurrentTripStatus has run for this request; START_TRIP and END_TRIP call that
     * setup only while this is false. onCreateView resets it.
     */
    boolean initialized = false;
    /**
     * True once the passenger is aboard (the request has a load time or START_TRIP arrived);
     * END_TRIP, REQUEST_CANCELLED and REQUEST_CANCELLED_FAILED set it false.
     */
    boolean loaded = false;
    /**
     * The device's own location from handleLocationUpdates, used to center the camera; null until
     * the first update.
     */
    Coordinates myLocation;
    /**
     * Driver marker on the map; null until displayDriver first plots it, and reset to null on
     * START_TRIP when no own location is known.
     */
    Marker driverMarker;
    private Routing destinationRouteQuery;

    /**
     * ETA text from the latest driver-to-pickup route; while non-empty and the ride has not
     * started, displayDriver shows it as the marker's info window.
     */
    private String DurationText = "";
    /**
     * Set by the connection callbacks below; setAlarmManager starts and binds the service only
     * while this is false.
     */
    private boolean serviceConnected = false;

    /**
     * Built in setAlarmManager only so its class can name the service in the intent.
     */
    private MessageReciever mReciever;
    /**
     * Intent for the message receiver service
     */
    private Intent messageReciever;

    private Marker PassengerMarker;
    /**
     * Time of the last accepted tap, shared by the details, rating and end-trip handlers, so a tap
     * on any of them within one second of the last accepted one is ignored.
     */
    private long mLastClickTime = 0;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public TripFragment() {

    }

    public static TripFragment newInstance() {
        return new TripFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Swaps the dialog-style toolbar into the shared toolbar container before the action bar
        // is hidden below.
        loadView(R.id.toolbar_contents, R.layout.component_dialog_toolbar);

        showActionBarMenu(true);

        // Keeps the screen on while the trip is shown; onDestroyView clears the flag.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();

        Window window = getActivity().getWindow();

        // Light status bar icons and a white status bar exist only from API 23, so older versions
        // keep their defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.white));
        }

        View v = inflater.inflate(R.layout.v3_fragment_trip, container, false);
        // Binding must come before any view field is touched; every step below uses them.
        unbinder = ButterKnife.bind(this, v);

        /** initial variables */
        this.request = this.beltenorEngine.getCurrentRequest();
        driverRatingView = v.findViewById(R.id.textview_rating);


        // The address header, fare box and back button belong to other pages of this layout and
        // stay hidden here; the personal promo lookup can later show the fare box.
        locationHeader.setVisibility(View.GONE);
        fare_estimate_layout.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        focusZoom = getResources().getInteger(R.integer.focus_zoom);

        // With no current request none of the details are filled and no lookups run; the toolbar
        // title below still gets set.
        if (this.request != null) {
            Unit unit = this.request.getUnitId();
            final User driver = this.request.getDriverId();
            // Arguments must have been supplied; either point may be absent, in which case the
            // address falls back to the request's dropoff address.
            from = getArguments().getParcelable("loc");
            to = getArguments().getParcelable("locTo");

            this.addressView.setText(to != null ? to.getName() : this.request.getDropoffAddress());

            this.addressView.setTextColor(ContextCompat.getColor(getContext(), R.color.brand_primary));

            this.requestIdView.setText(String.format("REQUEST ID: %s", this.request.getShortId().toUpperCase()));


            // The estimate is a [low, high] pair. A promo already on the request is subtracted
            // from both ends, e.g. {150, 200} with a promo of 50 shows 100 to 150; the promo
            // lookup further down may later replace this text.
            long[] fareEstimate = this.request.getFareEstimate();
            if (fareEstimate != null) {
                if (this.request.getPromo() != null) {
                    Promo promo = this.request.getPromo();
                    fareEstimate = getDiscountedFareEstimate(fareEstimate, (long) promo.getValue());
                }

                this.fareEstimateView.setText(getString(R.string.format_fare_estimate_trip, fareEstimate[0], fareEstimate[1]));
            }

            if (!this.request.getPromoCode().equals("")) {
            }


            // Driver and vehicle fields are filled only when both are known; otherwise the layout
            // keeps its placeholders.
            if (driver != null && unit != null) {
                this.driverNameView.setText(driver.getFullname());
                this.plateNumberView.setText(unit.getPlateNum().toUpperCase());
                this.carModelView.setText(unit.getFullModel().toUpperCase());
                // One decimal in the device locale, so a rating of 4.66 shows as "4.7".
                this.ratingText.setText(String.format(Locale.getDefault(), "%.1f", driver.getRating()));
                this.bodyNumberView.setText(String.format(
                        "BODY #: %s", unit.getBodyNum1() != null ? unit.getBodyNum1().toUpperCase() : ""));

                this.driverRatingView.setText(String.format(Locale.getDefault(), "%.1f", driver.getRating()));

                if (driver.getProfilePicUrl() != null) {
                    //Setting the profile picture
                    SocialProfileManager.LoadImageURL(
                            Uri.parse(driver.getProfilePicUrl()),
                            this.getContext(),
                            this.driverAvatarView
                    );
                }

            }

            // The found-driver dialog shows only while "tripFirstTime" is unset; saving "no" right
            // after keeps later trips from showing it again.
            SharedPreferences prefData = prefStore.reader();
            parcel = getArguments().getParcelable("bookingFeeArea");

            if (prefData.getString("tripFirstTime", "").equals("") && this.beltenorEngine != null) {

                if (parcel != null) {
                    showDialog(parcel);
                    hideKeyboard();
                } else {
                    showDialogDefault();
                }

                prefStore.savePrefs(new PrefStore.OnSavePrefs() {
                    @Override
                    public void onSave(SharedPreferences.Editor editor) {
                        editor.putString("tripFirstTime", "no");
                    }
                });
            }

            // Reset so that setupCurrentTripStatus, run from onViewCreated, evaluates this request
            // from scratch.
            initialized = false;
            // Stays empty when the request has no driver; new JSONObject("") then throws
            // JSONException, which is caught below, so no lookup is made.
            String searchCriteria = "";

            if (this.request.getDriverId() != null) {
                searchCriteria = String.format("{userId : '%s'}", this.request.getDriverId().getId());
            }
            try {
                BeltenorService service = this.beltenorApiManager.getService();
                // Retrofit delivers the callback on the main thread; the first matching driver
                // becomes the request's current driver and its driver rating replaces the profile
                // rating shown above.
                service.findDriver(new JSONObject(searchCriteria)).enqueue(new Callback<List<Driver>>() {
                    @Override
                    public void onResponse(Call<List<Driver>> call, Response<List<Driver>> response) {
                        if (response.isSuccessful()) {
                            if (response.body().size() > 0) {

                                if (request != null) {
                                    request.setCurrentDriver(response.body().get(0));
                                }

                                if (driverRatingView != null && request.getCurrentDriver() != null) {
                                    driverRatingView.setText(String.format(Locale.getDefault(), "%.1f", request.getCurrentDriver().getDriverRating()));
                                }

                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Driver>> call, Throwable t) {

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The unit's organization reference must be non-null here. On success a fresh
            // Organization with the same id and the returned name is put on the unit, the request
            // is stored back in the engine, and the operator label in the activity's view tree is
            // filled if present.
            if (unit != null) {
                BeltenorService service = this.beltenorApiManager.getService();
                service.getOrganization(unit.getOrganizationId().getId()).enqueue(new Callback<Organization>() {
                    @Override
                    public void onResponse(Call<Organization> call, Response<Organization> response) {
                        if (response.isSuccessful()) {
                            if (request != null) {
                                Unit currentUnit = request.getUnitId();
                                Organization organization = new Organization();
                                organization.setId(unit.getOrganizationId().getId());
                                organization.setName(response.body().getName());
                                currentUnit.setOrganizationId(organization);
                                request.setUnitId(currentUnit);
                                beltenorEngine.setCurrentRequest(request);

                                if (getActivity() != null) {
                                    TextView operatorView = getActivity().findViewById(R.id.textview_operator);
                                    if (operatorView != null) {
                                        operatorView.setText(request.getUnitId().getOrganizationId().getName().toUpperCase());
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Organization> call, Throwable t) {

                    }
                });
            }
        }

        ((TextView) getActivity().findViewById(R.id.dialog_title)).setText(
                request != null && request.getLoadedAt() != null ? R.string.label_enjoy_ride : R.string.label_ride_coming
        );

        ((ImageButton) getActivity().findViewById(R.id.button_dialog_left)).setVisibility(View.GONE);
        ((ImageButton) getActivity().findViewById(R.id.button_dialog_right_icon)).setVisibility(View.INVISIBLE);

        //Getting the state of the trip if a driver exist
        if (this.beltenorEngine != null && this.beltenorEngine.getCurrentRequest() != null && this.beltenorEngine.getCurrentRequest().getLoadedAt() != null) {
            // A request that already has a load time means the ride started before this view was
            // built.
            loaded = true;
        }

        // Auto-centering stays off until the ride starts; START_TRIP turns it on.
        this.setMapAutoCenter(false);

        // Promo lookup in two stages: first a "general" promo with this code, and only when none
        // matches a "personal" one. Both ask for remaining quantity above zero and now between
        // effectiveAt and expiresAt.
        if (this.request != null && this.request.getPromoCode() != null && !this.request.getPromoCode().equals("")) {

            try {

                // The same ISO timestamp bounds both dates, so the server sees one instant for
                // expiry and start.
                String currentDateTime = DateUtil.toIsoDate(new Date());

                String searchCriteria = String.format(
                        "{" +
                                "code:'%s', " +
                                "quantity: {greaterThan: 0}," +
                                "expiresAt: {greaterThan: '%s'}, " +
                                "effectiveAt: {lessThan: '%s'}," +
                                "category: '%s'" +
                                "}", this.request.getPromoCode().toUpperCase(),
                        currentDateTime,
                        currentDateTime,
                        "general"
                );

                BeltenorService service = this.beltenorApiManager.getService();
                service.findPromo(new JSONObject(searchCriteria)).enqueue(new Callback<List<Promo>>() {
                    @Override
                    public void onResponse(Call<List<Promo>> call, Response<List<Promo>> response) {
                        // Only the first result is used, and its dates are re-checked on the
                        // device against the current time before it is applied as the request's
                        // promo.
                        if (response.isSuccessful() && response.body().size() > 0 && response.body().get(0).getEffectiveAt().before(new Date()) && response.body().get(0).getExpiresAt().after(new Date())) {
                            request.setPromo(response.body().get(0));

                            long[] fareEstimate = request.getFareEstimate();
                            if (fareEstimate != null) {
                                // The fare turns the brand fare color once a promo code is in use.
                                if (fare_estimate_layout != null && !request.getPromoCode().equals("") && fareEstimateView != null) {
                                    fareEstimateView.setTextColor(ContextCompat.getColor(getActivity(), R.color.brand_fare));
                                }


                                if (request.getPromo() != null) {
                                    Promo promo = request.getPromo();
                                    fareEstimate = getDiscountedFareEstimate(fareEstimate, (long) promo.getValue());
                                    if (fareEstimateView != null) {
                                        fareEstimateView.setText(getString(R.string.format_fare_estimate_discounted_trip, fareEstimate[0], fareEstimate[1]));
                                    }
                                } else {
                                    if (fareEstimateView != null) {
                                        fareEstimateView.setText(getString(R.string.format_fare_estimate_trip, fareEstimate[0], fareEstimate[1]));
                                    }
                                }
                            }

                        } else if (response.isSuccessful() && response.body().size() == 0) {
                            // No general promo found; look for a personal one with the same code
                            String searchCriteria2 = String.format(
                                    "{" +
                                            "code:'%s', " +
                                            "quantity: {greaterThan: 0}," +
                                            "expiresAt: {greaterThan: '%s'}, " +
                                            "effectiveAt: {lessThan: '%s'}," +
                                            "category: '%s'" +
                                            "}", request.getPromoCode().toUpperCase(),
                                    currentDateTime,
                                    currentDateTime,
                                    "personal"
                            );

                            // Runs only when the general query succeeded with an empty list.
                            // Unlike the general branch, this one also makes the fare box visible.
                            try {
                                BeltenorService service2 = beltenorApiManager.getService();
                                service2.findPromo(new JSONObject(searchCriteria2)).enqueue(new Callback<List<Promo>>() {
                                    @Override
                                    public void onResponse(Call<List<Promo>> call, Response<List<Promo>> response) {
                                        // Same acceptance test as the general stage: first result,
                                        // already effective and not yet expired.
                                        if (response.isSuccessful() && response.body().size() > 0 && response.body().get(0).getEffectiveAt().before(new Date()) && response.body().get(0).getExpiresAt().after(new Date())) {
                                            request.setPromo(response.body().get(0));
                                            long[] fareEstimate = request.getFareEstimate();
                                            if (fareEstimate != null) {

                                                if (fare_estimate_layout != null) {
                                                    fare_estimate_layout.setVisibility(View.VISIBLE);
                                                }

                                                if (!request.getPromoCode().equals("") && fareEstimateView != null) {
                                                    fareEstimateView.setTextColor(ContextCompat.getColor(getContext(), R.color.brand_fare));
                                                }

                                                if (request.getPromo() != null && fareEstimateView != null) {
                                                    Promo promo = request.getPromo();
                                                    fareEstimate = getDiscountedFareEstimate(fareEstimate, (long) promo.getValue());
                                                    fareEstimateView.setText(getString(R.string.format_fare_estimate_discounted_trip, fareEstimate[0], fareEstimate[1]));
                                                } else if (fareEstimateView != null) {
                                                    fareEstimateView.setText(getString(R.string.format_fare_estimate_trip, fareEstimate[0], fareEstimate[1]));
                                                }

                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<List<Promo>> call, Throwable t) {

                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }
                    }

                    @Override
                    public void onFailure(Call<List<Promo>> call, Throwable t) {

                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Tints the rating bar's stars yellow; the bar's value comes from getDriverRating.
        Drawable progressDrawable = ratingBar.getProgressDrawable();
        progressDrawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.brand_yellow), PorterDuff.Mode.SRC_ATOP);

        // Created here so setupCurrentTripStatus, run from onViewCreated, can route touches to it.
        this.gestureScanner = new GestureDetector(TripFragment.this);
        this.getDriverRating();


        // Starts and binds the message receiver service.
        this.setAlarmManager();
        // An immediate ping so the driver's position can arrive before the first interval tick
        // registered in onResume.
        this.pingDriver();

        return v;
    }

    /**
     * Gets the driver rating;
     */
    private void getDriverRating() {
        // Stays empty when the request has no driver, so JSONObject("") throws and no lookup runs;
        // a null request throws NullPointerException, which is caught here.
        String searchCriteria = "";

        try {
            if (this.request.getDriverId() != null) {
                searchCriteria = String.format("{userId : '%s'}", this.request.getDriverId().getId());
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        try {
            BeltenorService service = this.beltenorApiManager.getService();
            service.findDriver(new JSONObject(searchCriteria)).enqueue(new Callback<List<Driver>>() {
                @Override
                public void onResponse(Call<List<Driver>> call, Response<List<Driver>> response) {
                    if (response.isSuccessful()) {
                        if (response.body().size() > 0) {

                            if (request != null) {
                                request.setCurrentDriver(response.body().get(0));
                            }

                            if (ratingBar != null) {
                                // Fills the rating bar from the first matching driver; the same
                                // driver becomes the request's current driver.
                                ratingBar.setRating(Double.valueOf(response.body().get(0).getDriverRating()).floatValue());
                            }

                            Log.e(TAG, "onResponse: " + response.body().get(0).getDriverRating());
                        }
                    }

                }

                @Override
                public void onFailure(Call<List<Driver>> call, Throwable t) {

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.hideKeyboard();

        // Both calls need the request: the booking fee callback reads its pickup point and the
        // status setup may change pages.
        this.checkForBookingFee();
        setupCurrentTripStatus();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onMapLoaded() {
        super.onMapLoaded();
        // The "ride" flag lives in the activity's private preferences, so it is read fresh here
        // before the branch below.
        mPrefs = getActivity().getPreferences(Context.MODE_PRIVATE);

        getDriverAverageRating();

        // Copies the rating into the activity's rating view and draws the last driver session; an
        // absent view or a missing session throws, and that is caught and logged.
        try {
            ((TextView) getActivity().findViewById(R.id.textview_rating)).setText(this.driverRatingView.getText().toString());
            displayDriver(this.currentDeviceSesion);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (this.request != null) {

            // Before the ride starts: the pickup-to-dropoff route comes from the cached routes in
            // SingleTons.PolyLine when present, otherwise it is requested. Unless "ride" is set,
            // the driver marker and the driver-to-pickup route are then drawn; with "ride" set
            // only the driver is redrawn.
            if (trip && this.request.getLoadedAt() == null) {

                if (SingleTons.PolyLine.getRoutes() != null && SingleTons.PolyLine.getPolyline() != null) {
                    if (!mPrefs.contains("ride")) {
                        displayRoute();
                    } else {
                        displayDriver();
                    }
                } else {
                    if (!mPrefs.contains("ride")) {
                        displayDestinationRoute();
                    } else {
                        displayDriver();
                    }
                }
                if (!mPrefs.contains("ride")) {
                    displayDriver();
                    displayDriverRoute();
                } else {
                    displayDriver();
                }
            } else {
                // Ride already started or `trip` false: only the driver is drawn, and OneTimeAlert
                // raises the start alert if it has not run before.
                displayDriver();
                OneTimeAlert();
            }
        }
    }

    public static void setFromNotif(Boolean fromNotif) {
        TripFragment.fromNotif = fromNotif;
    }

    /**
     * Needs both `driverMarker` and `currentDeviceSesion` set: removes the marker, re-plots it at
     * the stored session with its speed and bearing, then runs the full update below.
     */
    private void displayDriver() {


        driverMarker.remove();

        driverMarker = plotSelfMarker(this.currentDeviceSesion.getCoordinates().toLatLng(),
                currentDeviceSesion.getSpeed(),
                currentDeviceSesion.getBearing());
        displayDriver(this.currentDeviceSesion);


    }

    @Override
    public void onResume() {
        super.onResume();

        // Read before the checks below so the last check sees the request as it was on resume.
        Request currentRequest = this.beltenorEngine.getCurrentRequest();
        chatViewOn = false;

        // Registers an interval timer, period from query_assigned_driver_interval, whose tick
        // pings the driver; pingDriver itself returns early while no driver is assigned.
        this.addTimer(new IntervalTimer(getResources().getInteger(R.integer.query_assigned_driver_interval)) {
            @Override
            public boolean onTick() {
                pingDriver();
                return true;
            }
        });


        // A request with both load and unload times means the trip ended while this page was not
        // in front, so END_TRIP is posted to run the end flow now.
        if (this.beltenorEngine != null && this.beltenorEngine.getCurrentRequest() != null && this.beltenorEngine.getCurrentRequest().getLoadedAt() != null && this.beltenorEngine.getCurrentRequest().getUnloadedAt() != null) {
            AppBus.getInstance().post(new AsyncEvent(BookingEventType.END_TRIP, this.beltenorEngine.getCurrentRequest()));
        }

        // Coming from a chat notification with unread messages jumps straight to the chat page,
        // once.
        if (this.beltenorEngine != null && TripFragment.fromNotif && this.beltenorEngine.getUnreadMessageCount() != 0) {
            TripFragment.setFromNotif(false);
            AppBus.getInstance().post(new ChangePageRequest(Page.CHAT));
        }

        if (this.beltenorEngine != null) {
            //This displays if a new message has been received.
            ImageView chatDriverButton = (ImageView) getActivity().findViewById(R.id.chat_driver);

            // The chat icon shows the active image whenever the unread count is nonzero.
            if (this.beltenorEngine.getUnreadMessageCount() == 0 && chatDriverButton != null) {
                chatDriverButton.setImageResource(R.drawable.v3_icon_chat_inactive);
            } else {
                chatDriverButton.setImageResource(R.drawable.v3_icon_chat_active);
            }
        }

        // Once the passenger is aboard the trip details strip and its divider are hidden.
        if (this.beltenorEngine != null && this.request != null && this.request.getLoadedAt() != null) {
            this.infoDivider.setVisibility(View.GONE);
            this.tripDetails.setVisibility(View.GONE);
        }

        // Without a request or an assigned driver the booking has ended, so the app returns to the
        // location page with a FROM marker telling it the driver cancelled.
        if (currentRequest == null || currentRequest.getDriverId() == null) {
            Bundle bundle = new Bundle();
            bundle.putString("FROM", "DRIVER_CANCELLED_REQUEST");
            TripFragment.setFromNotif(false);
            AppBus.getInstance().post(new ChangePageRequest(Page.LOCATION, bundle));
        }
    }


    private void setAlarmManager() {

        // serviceConnected becomes true once the service is connected, so the service is not started and
        // bound again while that holds.
        if (!serviceConnected) {

            // The "Event" extra of 1 goes with the start; binding with BIND_AUTO_CREATE creates
            // the service if the start has not yet done so, and serviceConnection records the
            // result.
            mReciever = new MessageReciever(this.beltenorEngine, this.beltenorApiManager, this.prefStore);

            messageReciever = new Intent(getActivity().getApplicationContext(), mReciever.getClass());
            messageReciever.putExtra("Event", 1);
            getActivity().getApplicationContext().startService(messageReciever);
            getActivity().getApplicationContext().bindService(messageReciever, serviceConnection, Context.BIND_AUTO_CREATE);

        }

    }

    /**
     * a method to get the driver ratings
     */

    private void getDriverAverageRating() {

        // Requires a driver on the request. The socket GET uses a filter like {"id": "abc"} for
        // driver id "abc"; the reply's body.rating is clamped to at least 0 and logged, and the
        // API manager's getDriver is called either way.
        if (this.request != null) {
            String driverIdQuery = this.request.getDriverId().getId();

            final String filter = "{\"id\": \"".concat(driverIdQuery).concat("\"}");
            if (SocketAdapter.getInstance() != null) {
                SocketAdapter.getInstance().get("/drivers".concat("/rating?where=").concat(filter), new Ack() {
                    @Override
                    public void call(Object... args) {
                        Log.d("ARGSUNTA ", Arrays.toString(args) + "Testing");
                        JSONObject response = (JSONObject) args[0];
                        double avgRating = 0.0;
                        if (response != null) {
                            JSONObject data;
                            try {
                                data = response.getJSONObject("body");
                                if (data != null) {
                                    avgRating = data.getDouble("rating");
                                    if (avgRating < 0) {
                                        avgRating = 0.0;
                                    }
                                }
                                beltenorApiManager.getDriver();
                                Log.d(TAG, "call: ".concat(String.valueOf(avgRating)));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {

                            Log.d(TAG, "call: ".concat(String.valueOf(avgRating)));
                            beltenorApiManager.getDriver();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops pending route queries so their callbacks do not draw on the map while the page is
        // paused.
        if (destinationRouteQuery != null) {
            destinationRouteQuery.cancel(true);
        }
        if (driverRouteQuery != null) {
            driverRouteQuery.cancel(true);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public void onMapReady(GoogleMap map) {
        super.onMapReady(map);

        // Turning on the my-location layer needs location permission to be granted already, or the
        // map throws SecurityException.
        map.setTrafficEnabled(false);
        map.setMyLocationEnabled(true);

        if (this.request != null) {

            // Draws the last known driver session, or, before any PONG, a session built from the
            // request's driver location.
            if (currentDeviceSesion != null) {
                this.displayDriver(this.currentDeviceSesion);
            } else {
                DeviceSession deviceSesion = new DeviceSession();
                deviceSesion.setCoordinates(this.request.getDriverLocation());
                this.displayDriver(deviceSesion);
            }

            LatLng pickupLatLng = this.request.getPickupLocation().toLatLng();
            LatLng dropoffLatLnLat = this.request.getDropoffLocation().toLatLng();

            // Once the passenger is aboard, the dropoff pin replaces the pickup focus.
            if (this.request.getLoadedAt() != null) {
                this.plotPassengerMarker(dropoffLatLnLat, R.drawable.v3_icon_dropoff_pin);
            }

            // Centers on the device's own location when known, otherwise on the pickup point.
            if (myLocation != null) {
                this.centerMap(myLocation.toLatLng(), this.focusZoom);
            } else {
                this.centerMap(pickupLatLng, this.focusZoom);
            }

        } else {
            // Without a request the map stays at its current center with the focus zoom.
            this.centerMap(this.getMapCenter(), this.focusZoom);
        }
    }

    @Override
    protected void onSpotsAdded() {
        // Spots added by the parent map are removed at once, so none show on this page.
        removeSpots();
    }

    /**
     * Monitors the start of ride
     */
    final void OneTimeAlert() {

        // The "ride" key makes the alert fire once: the first call stores it and starts the alert,
        // and later calls do nothing until the key is cleared.
        mPrefs = getActivity().getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();

        if (!mPrefs.contains("ride")) {
            editor.remove("ride");
            editor.putBoolean("ride", true);
            editor.apply();
            startAlert("ride");
        }
    }

    /**
     * getEventId maps incoming events onto these names and returns null for others, which the
     * handler ignores. The ordinal is also the notification id, so reordering changes those ids.
     */
    enum AsyncEventType {
        START_TRIP, END_TRIP, MESSAGED, REQUEST_CANCELLED, REQUEST_CANCELLED_FAILED, DRIVER_CANCEL_REQUEST, PONG
    }

    @Subscribe
    public void onAsyncEvent(final AsyncEvent event) {

        // Bus events can arrive off the main thread; all map and view work here runs on the UI
        // thread.
        this.getActivity().runOnUiThread(new CommonRunnable() {

            public void runThis() {

                // Events that arrive while the fragment is being removed or detached are dropped.
                if (isRemoving() || getActivity() == null) {
                    return;
                }

                AsyncEventType eventId = event.getEventId(AsyncEventType.class);


                if (eventId == null) {
                    return;
                } else {
                    mPrefs = getActivity().getPreferences(Context.MODE_PRIVATE);
                    // The request is re-read from the engine before every event so each branch
                    // sees the latest state.
                    TripFragment.this.request = TripFragment.this.beltenorEngine.getCurrentRequest();
                    Log.e(TAG, "runThis: " + eventId.name() );

                    switch (eventId) {

                        case START_TRIP:

                            // Clears the static trip flag, so route drawing stops for the rest of
                            // the ride.
                            trip = false;

                            OneTimeAlert();

                            if (!initialized) {
                                setupCurrentTripStatus();
                            }

                            loaded = true;

                            //To stop the drawn polylines
                            if (toDestinationRoute != null) {
                                toDestinationRoute.remove();
                            }
                            if (toPassengerRoute != null) {
                                toPassengerRoute.remove();
                            }

                            // The notification id is the event's ordinal, so later start
                            // notifications replace earlier ones.
                            if (!AppVisibility.isApplicationVisible()) {
                                TripFragment.this.createNotification("RideApp", getString(R.string.trip_started), R.drawable.beltenor_logo_taxi_only_white, eventId.ordinal());
                            }

                            //Set load time and location
                            if (TripFragment.this.request.getLoadedAt() == null) {
                                // Load time and load location are set only when the server has not
                                // already provided them.
                                TripFragment.this.request.setLoadedAt(new Date());
                            }


                            if (googleApiClientManager.getLastLocation() != null && TripFragment.this.request.getLoadLocation() == null) {
                                TripFragment.this.request.setLoadLocation(googleApiClientManager.getLastLocation());
                            }

                            // Already on the UI thread, so runOnUiThread runs this block at once,
                            // before the lines below. It sets the "enjoy your ride" title, clears
                            // the map and cancels the driver route query.
                            getActivity().runOnUiThread(() -> {
                                if (getView() == null) {
                                    return;
                                }

                                ((TextView) getActivity().findViewById(R.id.dialog_title)).setText(R.string.label_enjoy_ride);

                                if (getMap() != null) {
                                    getMap().clear();

                                    if (driverRouteQuery != null) {
                                        driverRouteQuery.cancel(true);
                                    }

                                    if (toDestinationRoute != null) {
                                        toDestinationRoute.remove();
                                    }
                                    if (toPassengerRoute != null) {
                                        toPassengerRoute.remove();
                                    }

                                    displayDriver(currentDeviceSesion);
                                }
                            });

                            // Clears any unload time and stores the request back, so the engine
                            // sees a started ride.
                            TripFragment.this.request.setUnloadedAt(null);
                            TripFragment.this.beltenorEngine.setCurrentRequest(TripFragment.this.request);

                            // Clearing the map removes every marker and line; the pickup route is
                            // not redrawn after this.
                            if (TripFragment.this.getMap() != null) {

                                TripFragment.this.getMap().clear();

                                // With an own location, the camera moves to it and then to the
                                // last driver coordinates, the second move replacing the first;
                                // `currentLocation` and `currentDeviceSesion` must both be set.
                                // Without one, the marker reference is dropped so displayDriver
                                // plots a new one.
                                if (myLocation != null) {

                                    getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(myLocation.toLatLng(), 15.0f));

                                    DeviceSession currentDeviceSession = currentDeviceSesion;

                                    getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(currentLocation.toLatLng(), 15.0f));

                                    driverMarker.remove();

                                    driverMarker = plotSelfMarker(currentDeviceSession.getCoordinates().toLatLng(), currentDeviceSession.getSpeed(), currentDeviceSession.getBearing());

                                } else {
                                    driverMarker = null;
                                }
                            }

                            // Draws the driver at the location stored on the request, centers on
                            // it and turns auto-centering on for the rest of the ride.
                            DeviceSession deviceSesion = new DeviceSession();
                            deviceSesion.setCoordinates(TripFragment.this.request.getDriverLocation());
                            TripFragment.this.displayDriver(deviceSesion);

                            centerMap(deviceSesion.getCoordinates().toLatLng(), getResources().getInteger(R.integer.focus_zoom));
                            setMapAutoCenter(true);

                            //plot marker to dropoff location
                            LatLng dropoffLatLnLat = TripFragment.this.request.getDropoffLocation().toLatLng();

                            // Only the dropoff pin is plotted once the passenger is aboard.
                            TripFragment.this.plotPassengerMarker(dropoffLatLnLat, R.drawable.v3_icon_dropoff_pin);
                            //Ping the driver for an updated location
                            TripFragment.this.pingDriver();

                            // The trip details strip is hidden while riding, as onResume also
                            // does.
                            TripFragment.this.tripDetails.setVisibility(View.GONE);
                            TripFragment.this.infoDivider.setVisibility(View.GONE);
                            break;

                        case END_TRIP:
                            // The ending request comes from the event argument, not the engine; it
                            // must be a Request.
                            TripFragment.this.request = (Request) event.getArg();

                            if (!initialized) {
                                setupCurrentTripStatus();
                            }

                            if (!AppVisibility.isApplicationVisible()) {
                                TripFragment.this.createNotification("RideApp", getString(R.string.trip_ended), R.drawable.beltenor_logo_taxi_only_white, eventId.ordinal());
                            }


                            // Resets the ride state so the next booking starts with routes
                            // enabled.
                            loaded = false;
                            trip = true;

                            handler.removeCallbacks(this);

                            // Any open details or found-driver dialog is closed before the page
                            // changes.
                            if (dialog != null) {
                                dialog.dismiss();
                            }

                            if (foundAdriver != null) {
                                foundAdriver.dismiss();
                            }

                            // Stamps the unload time now and the last driver coordinates as the
                            // unload location, then stores the request in the engine.
                            TripFragment.this.request.setUnloadedAt(new Date());

                            if (currentLocation != null) {
                                TripFragment.this.request.setUnloadLocation(currentLocation);
                            }

                            TripFragment.this.beltenorEngine.setCurrentRequest(TripFragment.this.request);

                            // After the end_trip_transition delay the app moves to the rating page
                            // with the request, both trip points and the current booking area.
                            new OneShotTimer(getResources().getInteger(R.integer.end_trip_transition)) {
                                @Override
                                public void onDone() {
                                    request = (Request) event.getArg();

                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable("request", request);
                                    bundle.putParcelable("loc", from);
                                    bundle.putParcelable("locTo", to);
                                    bundle.putParcelable("bookingFeeArea", SingleTons.BookingFee.getBookingArea());

                                    AppBus.getInstance().post(new ChangePageRequest(Page.RATE_DRIVER, bundle));
                                    //Clearing the chat messages
                                    TripFragment.this.beltenorApiManager.setMesssages(new ArrayList<Message>());
                                }
                            }.start();

                            // Meanwhile auto-centering stops, chat is cleared, the unread count
                            // goes to zero and the passenger's trip stats are refreshed.
                            TripFragment.this.setMapAutoCenter(false);
                            //Clearing the chat messages
                            TripFragment.this.beltenorApiManager.setMesssages(new ArrayList<Message>());
                            TripFragment.this.beltenorEngine.setUnreadMessageCount(0);
                            updateTripCount();

                            break;


                        case MESSAGED:

                            // Messages that arrive without a request or after unloading are
                            // ignored.
                            if (TripFragment.this.request == null || TripFragment.this.request.getUnloadedAt() != null) {
                                break;
                            }

                            Message message = (Message) event.getArg();

                            // Appends the message to the stored chat list; the icon below then
                            // reflects the engine's unread count.
                            messageDriver(message);

                            if (TripFragment.this.beltenorEngine != null) {

                                ImageView chatDriver = (ImageView) getActivity().findViewById(R.id.chat_driver);

                                if (TripFragment.this.beltenorEngine.getUnreadMessageCount() == 0 && chatDriver != null) {
                                    chatDriver.setImageResource(R.drawable.v3_icon_chat_inactive);
                                } else {
                                    chatDriver.setImageResource(R.drawable.v3_icon_chat_active);
                                }
                            }

                            break;

                        case REQUEST_CANCELLED:

                            // Needs a request; only a booking that has not already ended goes to
                            // the rating page.
                            if (TripFragment.this.request.getUnloadedAt() == null) {
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("request", TripFragment.this.request);
                                bundle.putParcelable("bookingFeeArea", SingleTons.BookingFee.getBookingArea());
                                AppBus.getInstance().post(new ChangePageRequest(Page.RATE_DRIVER, bundle));
                            }

                            // Resets the ride state and unread count as END_TRIP does.
                            loaded = false;
                            trip = true;
                            updateTripCount();
                            TripFragment.this.beltenorEngine.setUnreadMessageCount(0);
                            break;


                        case DRIVER_CANCEL_REQUEST:

                            TripFragment.this.setMapAutoCenter(false);
                            updateTripCount();


                            // Tells the passenger why the driver cancelled; on OK the app returns
                            // to the location page and clears the chat and the engine's request.
                            TripFragment.this.dialogBox.showDialog(DialogType.OK,
                                    "Trip Cancelled",
                                    "Your trip was cancelled by the driver because you werenot at your designated pickup point.",
                                    (DialogInterface dialog, int which) -> {
                                        AppBus.getInstance().post(new ChangePageRequest(Page.LOCATION));
                                        beltenorApiManager.setMesssages(new ArrayList<Message>());
                                        beltenorEngine.clearCurrentRequest();
                                    }
                            );

                            TripFragment.this.beltenorEngine.setUnreadMessageCount(0);

                            break;

                        case REQUEST_CANCELLED_FAILED:

                            // The cancel attempt failed, so the ride continues; the ride alert is
                            // raised again and a notification is shown when the app is not
                            // visible.
                            TripFragment.this.dialogBox.showDialog(
                                    DialogType.OK,
                                    R.string.cancel_trip_failed,
                                    R.string.cancel_trip_failed_notice
                            );

                            startAlert("ride");
                            loaded = false;
                            if (!AppVisibility.isApplicationVisible()) {
                                TripFragment.this.createNotification("RideApp", getString(R.string.cancel_trip_failed), R.drawable.beltenor_logo_taxi_only_white, eventId.ordinal());
                            }

                            break;


                        case PONG:

                            // A PONG to a ping sent before the request ended (e.g. a driver cancel) finds no request.
                            if (TripFragment.this.request == null) break;
                            // The PONG argument is the driver's latest device session.
                            DeviceSession deviceSession = (DeviceSession) event.getArg();

                            // Updates the marker and stores the session for later redraws.
                            TripFragment.this.displayDriver(deviceSession);

                            Log.d(TAG, "runThis: PONG");
                            if (TripFragment.this.request != null) {
                                Log.d(TAG, "runThis: ".concat(String.valueOf(TripFragment.this.request.getDriverId())));
                            }

                            //Not focusing on driver when trip has started
                            if (TripFragment.this.request.getLoadedAt() == null) {

                                // Before pickup the driver-to-pickup route and ETA are refreshed
                                // on each PONG; after pickup the camera follows the driver
                                // instead.
                                TripFragment.this.displayDriverRoute();

                            } else {
                                centerMap(deviceSession.getCoordinates().toLatLng(), getResources().getInteger(R.integer.focus_zoom));
                            }

                            break;
                    }
                }

            }
        });

    }


    @OnClick(R.id.chat_driver)
    void chatDriver() {
        // Opens the chat page.
        messageDriver();
    }

    /**
     * Show ride details dialog.
     */
    @OnClick(R.id.tripDetails)
    void showDetails() {

        // A fresh dialog is built on every call and kept in `dialog` so END_TRIP can dismiss it; a
        // NullPointerException anywhere stops the build and nothing is shown.
        try {


            if (this.request == null) {
                return;
            }

            final TripFragment tf = this;
            View dialogView = getLayoutInflater().inflate(R.layout.v3_dialog_driver_details, null);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            dialogBuilder.setView(dialogView);

            dialog = dialogBuilder.create();

            // Slides up and down, with a transparent window so the layout's own card shape shows.
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationUpDown;
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);

            String pickupAddress = this.request.getPickupAddress();
            String dropoffAddress = this.request.getDropoffAddress();

            // Only the text before the first comma is kept. For example, "12 Main St, City" shows
            // "12 Main St". An address without a comma is shown whole.
            String pickupStreet = pickupAddress.indexOf(",") >= 0 ? pickupAddress.substring(0, pickupAddress.indexOf(",")) : pickupAddress;
            String dropoffStreet = dropoffAddress.indexOf(",") >= 0 ? dropoffAddress.substring(0, dropoffAddress.indexOf(",")) : dropoffAddress;

            ((TextView) getActivity().findViewById(R.id.textview_rating)).setText(this.driverRatingView.getText().toString());
            ((TextView) dialogView.findViewById(R.id.textview_rating)).setText(this.driverRatingView.getText());
            ((TextView) dialogView.findViewById(R.id.textview_driver_name)).setText(this.driverNameView.getText());
            ((TextView) dialogView.findViewById(R.id.textview_request_id)).setText(this.requestIdView.getText());
            ((TextView) dialogView.findViewById(R.id.pickupLocationView)).setText(pickupStreet);
            ((TextView) dialogView.findViewById(R.id.dropOffLocationView)).setText(dropoffStreet);

            // Views for the fee note, promo, fare and fare label inside the dialog.
            TextView promoText = dialogView.findViewById(R.id.promoText);
            TextView estimatedFare = dialogView.findViewById(R.id.total_fare_estimate);
            TextView bookingFeeText = dialogView.findViewById(R.id.bookingFeeText);
            TextView fareLabelView = dialogView.findViewById(R.id.fareLabelView);

            try {
                // The booking fee line shows only after checkForBookingFee found a nonzero fee.
                if (this.bookingFeeNote != null) {
                    bookingFeeText.setText(bookingFeeNote);
                } else {
                    bookingFeeText.setVisibility(View.GONE);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            try {
                // With a promo code the discounted range is shown, e.g. {150, 200} with a promo of
                // 50 shows 100 to 150; a code without a loaded promo throws and the fare text is
                // left as laid out.
                if (!this.request.getPromoCode().equals("")) {
                    promoText.setVisibility(View.VISIBLE);
                    promoText.setText(this.request.getPromoCode());

                    //Calculate the fare if promo is present

                    this.request.getFareEstimate();
                    Promo promo = this.request.getPromo();

                    long[] fareEstimate = getDiscountedFareEstimate(this.request.getFareEstimate(), (long) promo.getValue());
                    estimatedFare.setText(String.format(Locale.getDefault(),
                            "%s",
                            getString(R.string.format_fare_estimate, fareEstimate[0], fareEstimate[1])));

                } else {
                    // Without a promo, corporate accounts see the upper bound as a fixed fare,
                    // e.g. {150, 200} shows 200 with a "Fixed Fare" label; everyone else sees the
                    // range.
                    long[] fareEstimate = this.request.getFareEstimate();


                    if (beltenorApiManager.getSession().getEmployeeId() != null) {
                        if (!beltenorApiManager.getSession().getEmployeeId().getRole().equals("corporate account")) {

                            estimatedFare.setText(String.format(Locale.getDefault(), "%s", getString(R.string.format_fare_estimate, fareEstimate[0], fareEstimate[1])));

                        } else {
                            estimatedFare.setText(String.format(Locale.getDefault(), "%s", getString(R.string.format_fare_fixed, fareEstimate[1])));
                            fareLabelView.setText("Fixed Fare: ");
                            bookingFeeText.setText("Corporate booking.");

                        }
                    } else {
                        estimatedFare.setText(String.format(Locale.getDefault(), "%s", getString(R.string.format_fare_estimate, fareEstimate[0], fareEstimate[1])));
                    }

                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            // Operator name appears only once the organization lookup has filled it.
            if (this.request.getUnitId() != null && this.request.getUnitId().getOrganizationId() != null && this.request.getUnitId().getOrganizationId().getName() != null) {
                ((TextView) dialogView.findViewById(R.id.textview_operator))
                        .setText(String.format("%s", this.request.getUnitId().getOrganizationId().getName().toUpperCase()));
            }

            // Case number, or "CASE NO. NONE" when the unit has none.
            if (this.request.getUnitId() != null && this.request.getUnitId().getCaseNum() != null) {
                ((TextView) dialogView.findViewById(R.id.textview_case_number))
                        .setText(String.format("Case No. %s", this.request.getUnitId().getCaseNum()));
            } else {
                ((TextView) dialogView.findViewById(R.id.textview_case_number))
                        .setText(String.format("CASE NO. NONE"));
            }

            ((TextView) dialogView.findViewById(R.id.textview_unit_model)).setText(this.request.getUnitId().getFullModel().toUpperCase());
            ((TextView) dialogView.findViewById(R.id.textview_plate_number)).setText(this.request.getUnitId().getPlateNum());

            // The driver photo loads only when the driver has a picture URL.
            ImageView profilePic = (ImageView) dialogView.findViewById(R.id.profile_pic);
            if (this.request.getDriverId().getProfilePicUrl() != null) {
                SocialProfileManager.LoadImageURL(
                        Uri.parse(this.request.getDriverId().getProfilePicUrl()),
                        getContext(),
                        profilePic
                );
            }

            // The end button shares the one-second tap guard with the other handlers; it closes
            // this dialog before endTrip opens its confirmation.
            dialogView.findViewById(R.id.trip_end).setOnClickListener(v -> {

                // mis-clicking prevention, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }

                dialog.cancel();
                tf.endTrip();
                mLastClickTime = SystemClock.elapsedRealtime();

            });

            // Before pickup the same button cancels the booking; after pickup it ends it.
            if (this.request.getLoadedAt() == null) {
                ((TextView) dialogView.findViewById(R.id.trip_end)).setText("CANCEL BOOKING");
            } else {
                ((TextView) dialogView.findViewById(R.id.trip_end)).setText("END BOOKING");
            }

            if (this.request.getLoadedAt() == null) {
                ((TextView) dialogView.findViewById(R.id.trip_end_label)).setText("Cancel Trip");
            } else {
                ((TextView) dialogView.findViewById(R.id.trip_end_label)).setText("End Trip");
            }

            dialog.show();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * Prompts to end trip.
     */
    private void endTrip() {

        // After pickup the end-trip confirmation opens, before pickup the cancel one; both confirm
        // buttons stamp the unload time and location, store the request and trigger the engine's
        // cancel request.
        if (this.request.getLoadedAt() != null) {

            final TripFragment fe = this;
            dialogBox.showCustomDialog(R.layout.v3_dialog_end_trip, (dialogView, dialog) -> {

                Button cancelButton = (Button) dialogView.findViewById(R.id.tripCancelButton);
                Button confirmButton = (Button) dialogView.findViewById(R.id.tripConfirmButton);

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Does nothing when the engine no longer has a request; the dialog still
                        // closes.
                        if (fe.beltenorEngine.getCurrentRequest() != null) {

                            Request request = fe.beltenorEngine.getCurrentRequest();

                            request.setUnloadedAt(new Date());

                            if (currentLocation != null) {
                                request.setUnloadLocation(currentLocation);
                            }

                            fe.beltenorEngine.setCurrentRequest(request);
                            fe.beltenorEngine.triggerCancelRequest();
                            fe.beltenorApiManager.setMesssages(new ArrayList<Message>());

                        }

                        dialog.dismiss();
                    }
                });

            });


        } else {

            final TripFragment fe = this;
            dialogBox.showCustomDialog(R.layout.v3_dialog_cancel_trip, (dialogView, dialog) -> {

                Button cancelButton = (Button) dialogView.findViewById(R.id.tripCancelButton);
                Button confirmButton = (Button) dialogView.findViewById(R.id.tripConfirmButton);

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same steps as the end-trip confirm above.
                        if (fe.beltenorEngine.getCurrentRequest() != null) {

                            Request request = fe.beltenorEngine.getCurrentRequest();

                            request.setUnloadedAt(new Date());

                            if (currentLocation != null) {
                                request.setUnloadLocation(currentLocation);
                            }

                            fe.beltenorEngine.setCurrentRequest(request);
                            fe.beltenorEngine.triggerCancelRequest();
                            fe.beltenorApiManager.setMesssages(new ArrayList<Message>());
                        }

                        dialog.dismiss();
                    }
                });

            });

        }
    }

    private void checkForBookingFee() {
        // A call still in flight is canceled before a new one starts.
        if (this.bookingAreasRequest != null) {
            this.bookingAreasRequest.cancel();
        }

        this.bookingAreasRequest = this.beltenorApiManager.getService().getBookingAreas();

        this.addCall(this.bookingAreasRequest, new CommonDetacheableCallback<List<BookingArea>>() {

            @Override
            public void onResponse(Response<List<BookingArea>> response) {
                super.onResponse(response);

                hideMessage();

                // Needs a request with a pickup point; an empty or null area list leaves the fee
                // note unchanged.
                LatLng pickupCoords = request.getPickupLocation().toLatLng();
                List<BookingArea> bookingAreas = response.body();
                if (bookingAreas == null || bookingAreas.isEmpty()) {
                    return;
                }

                // Use the first booking area whose bounds contain the pickup location.
                for (BookingArea a : bookingAreas) {
                    // Each area's center becomes a square of about 60 km per side; the first
                    // square containing the pickup point wins even if later areas also contain it.
                    LatLngBounds areaBounds = toBounds(a.getLocation().toLatLng());
                    boolean contains = areaBounds.contains(pickupCoords);

                    if (contains) {

                        currentAreaWithFee = a;
                        double fee = currentAreaWithFee.getBookingFee();

                        // A zero fee leaves the note null, so the details dialog hides the fee
                        // line.
                        if (fee != 0) {
                            bookingFeeNote = getContext().getString(R.string.label_booking_fee_notice, fee);
                        }

                        break;
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                hideMessage();

                Log.d("Response", "onResponse: False");
            }
        });
    }

    /**
     * Shows ride details dialog.
     */
    @OnClick(R.id.driver_details_layout)
    void showDriverDetails(View v) {

        // mis-clicking prevention, using threshold of 1000 ms
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            // Taps within one second of the last accepted tap are dropped.
            return;
        }

        // Perform click action
        showDetails();

        // Stamped after showDetails, and shared with the other tap handlers, so any of them is
        // blocked for a second after this one.
        mLastClickTime = SystemClock.elapsedRealtime();
    }

    /**
     * Shows ride details dialog.
     */
    @OnClick(R.id.ratingText)
    void showDriverDetails() {

        // mis-clicking prevention, using threshold of 1000 ms
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }

        // Perform click action
        showDetails();

        // Same stamp as the other handler, so a tap on the rating and one on the details area
        // count against each other.
        mLastClickTime = SystemClock.elapsedRealtime();
    }

    /**
     * Notifies the engine that the passenger needs to ping the driver.
     */
    final void pingDriver() {

        // Pings only when the engine has a request with an assigned driver, so the onResume timer
        // does nothing between bookings.
        if (this.beltenorEngine == null || this.beltenorEngine.getCurrentRequest() == null || this.beltenorEngine.getCurrentRequest().getDriverId() == null) {
            return;
        }

        this.beltenorEngine.pingDriver();
    }

    /**
     * Show driver messaging fragment.
     */
    private void messageDriver() {
        // Changes to the chat page through the bus.
        AppBus.getInstance().post(new ChangePageRequest(Page.CHAT));
    }

    /**
     * Gets Share Trip details
     *
     * @return string Share details.
     */
    private String getShareDetails() {

        // Empty when there is no request; otherwise the plate, uppercased in the device locale,
        // and the dropoff address.
        String shareString = "";

        if (this.request != null) {
            shareString = String.format(Locale.getDefault(), "I'm riding a cab with plate number %s to %s.", this.request.getUnitId().getPlateNum().toUpperCase(Locale.getDefault()), this.request.getDropoffAddress());
        }

        return shareString;
    }

    /**
     * Share current trip with friends.
     */
    @OnClick(R.id.shareButton)
    void shareToFacebook() {

        try {
            // Builds link content quoting getShareDetails and linking the server's trip page for
            // this request's share token, then opens the Facebook share dialog; a missing request
            // throws and is caught, so nothing opens.
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setQuote(getShareDetails())
                    .setShareHashtag(new ShareHashtag.Builder()
                            .setHashtag("#RideApp")
                            .setHashtag("#SaferBetterRide")
                            .build())
                    .setImageUrl(Uri.parse("http://www.company.example/images/logo.png"))
                    .setContentUrl(Uri.parse((this.getString(R.string.api_server).concat("/trip/" + this.request.getShareToken()))))
                    .build();

            ShareDialog.show(getActivity(), content);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    final void messageDriver(Message message) {

        // Adds the message only when a non-empty chat list is already stored.
        if (this.beltenorApiManager != null && this.beltenorApiManager.getMessages() != null && this.beltenorApiManager.getMessages().size() > 0) {
            this.beltenorApiManager.addMessage(message);
        }

        Bundle args = new Bundle();
        args.putSerializable("message", message);
    }

    /**
     * Sets up the ongoing trip.
     */
    final void setupCurrentTripStatus() {

        // Re-reads the request; without one nothing is set up.
        TripFragment.this.request = TripFragment.this.beltenorEngine.getCurrentRequest();

        if (TripFragment.this.request == null) {
            return;
        }

        // A request already loaded or unloaded counts as initialized, so the quiet first-setup
        // branch below is skipped for it.
        if (TripFragment.this.request.getLoadedAt() != null || TripFragment.this.request.getUnloadedAt() != null) {
            initialized = true;
        }

        // No assigned driver means the booking is gone, so the app returns to the location page.
        if (TripFragment.this.request == null || TripFragment.this.request.getDriverId() == null) {
            AppBus.getInstance().post(new ChangePageRequest(Page.LOCATION));
        } else if (!initialized) {

            // First setup before pickup: only marks the request and leaves auto-centering off.
            initialized = true;

            this.setMapAutoCenter(false);
        } else if (initialized) {
            // Trip already ended: after the end_trip_transition delay the rating page opens with
            // the engine's request, and chat is cleared now and again then.
            if (this.beltenorEngine.getCurrentRequest().getUnloadedAt() != null) {

                new OneShotTimer(getResources().getInteger(R.integer.end_trip_transition)) {
                    @Override
                    public void onDone() {
                        request = TripFragment.this.beltenorEngine.getCurrentRequest();

                        Bundle bundle = new Bundle();
                        bundle.putParcelable("request", request);

                        AppBus.getInstance().post(new ChangePageRequest(Page.RATE_DRIVER, bundle));
                        //Clearing the chat messages
                        beltenorApiManager.setMesssages(new ArrayList<Message>());
                    }
                }.start();

                this.setMapAutoCenter(false);
                //Clearing the chat messages
                beltenorApiManager.setMesssages(new ArrayList<Message>());

            } else if (this.beltenorEngine.getCurrentRequest().getLoadedAt() != null) {
                // Ride already started: posting START_TRIP lets the event handler redraw the map
                // for riding.
                AppBus.getInstance().post(new AsyncEvent(BookingEventType.START_TRIP));
            }
        }

        // Touches on the driver details area feed the gesture detector, whose onFling opens the
        // details on an upward swipe.
        driverDetails.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureScanner.onTouchEvent(event);
            }
        });

    }

    @Override
    @Subscribe
    public void handleLocationUpdates(GoogleApiClientManager.LocationUpdate update) {
        super.handleLocationUpdates(update);

        // Keeps the device's own position for camera centering; a null update keeps the last one.
        if (update != null) {
            this.myLocation = new Coordinates(update.getLocation());
        }
    }

    final void displayDriverRoute() {
        // No driver route once the ride has started.
        if (!trip) {
            return;
        }

        if (driverRouteQuery != null) {
            driverRouteQuery.cancel(true);
        }

        if (this.request == null) {
            return;
        }

        // Starts from the driver marker when one is plotted, otherwise from the driver location
        // stored on the request.
        LatLng origin = driverMarker != null ?
                driverMarker.getPosition() :
                this.request.getDriverLocation().toLatLng();

        LatLng dest = this.request.getPickupLocation().toLatLng();

        this.driverRouteQuery = this.createRouter(
                origin,
                dest
        ).withListener(new RoutingListener() {
            @Override
            public void onRoutingFailure(RouteException e) {

            }

            @Override
            public void onRoutingStart() {

            }

            @Override
            public void onRoutingSuccess(ArrayList<Route> routes, int i) {

                if (TripFragment.this.toPassengerRoute != null) {
                    TripFragment.this.toPassengerRoute.remove();
                }

                // Only the first route returned is drawn, replacing the previous driver-to-pickup
                // line.
                Route route = routes.get(0);

                PolylineOptions polylineOptions = new PolylineOptions();

                // The color is set only while attached; a detached fragment draws with the default
                // color.
                if (getContext() != null)
                    polylineOptions.color(ContextCompat.getColor(getContext(), R.color.route_blue_opaque));

                polylineOptions.width(10);
                polylineOptions.addAll(route.getPoints());
                // A high z-index keeps the route above other map shapes.
                polylineOptions.zIndex(999);
                if (getMap() != null) {
                    TripFragment.this.toPassengerRoute = getMap().addPolyline(polylineOptions);
                }

                try {

                    // The route's duration becomes the ETA label and the marker's info window text
                    // in displayDriver.
                    if (routes.get(0).getDurationText() != null) {
                        DurationText = routes.get(0).getDurationText();
                        etaView.setText(routes.get(0).getDurationText());
                    }

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRoutingCancelled() {

            }
        }).build();

        driverRouteQuery.execute();
    }

    private void displayRoute() {

        // Uses the route cached in SingleTons.PolyLine instead of querying; moves the user and
        // pickup markers to the pickup point first.
        LatLng pickupLatLng = request.getPickupLocation().toLatLng();
        moveUserMarker(pickupLatLng);
        movePickupMarker(pickupLatLng);

        Route route = SingleTons.PolyLine.getRoutes().get(0);
        // Leaves after moving the markers when the fragment is detached, since the color lookup
        // below needs the activity.
        if (!isAdded()) {
            return;
        }
        if (route != null) {
            List<LatLng> validPoints = route.getPoints();
            LatLng firstPoint = validPoints.get(0);
            PolylineOptions otherOptions = new PolylineOptions();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                otherOptions.color(ResourcesCompat.getColor(getActivity().getResources(), R.color.brand_primary_opaque, null));
            } else {
                otherOptions.color(ResourcesCompat.getColor(getActivity().getResources(), R.color.brand_primary_opaque, getActivity().getTheme()));
            }

            otherOptions.width(10);
            otherOptions.zIndex(999);
            otherOptions.addAll(route.getPoints());
            // The map must be ready here.
            toDestinationRoute = getMap().addPolyline(otherOptions);

            // The camera goes to the device's own position once aboard, otherwise to the route's
            // first point.
            if (request != null && request.getLoadedAt() != null && myLocation != null) {
                getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(myLocation.toLatLng(), 15.0f));
            } else {
                getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(firstPoint, 15.0f));
            }
        }

        moveDropoffMarker(request.getDropoffLocation().toLatLng());

        // The spot indicator shows only when spots are pinned at the dropoff point.
        if (spotIndicatorIcon != null && request.getDropoffLocation() != null) {

            spotIndicatorIcon.setVisibility(hasSpotsPinned(request.getDropoffLocation().toLatLng()) ? View.VISIBLE : View.GONE);
        }

    }

    private void displayDestinationRoute() {

        // Once the ride has started, any pending destination query is canceled and nothing is
        // drawn.
        if (!trip) {
            if (destinationRouteQuery != null) {
                destinationRouteQuery.cancel(true);
            }
            return;
        }

        if (destinationRouteQuery != null) {
            destinationRouteQuery.cancel(true);
        }

        // Needs a request with pickup and dropoff points; markers move to the pickup before the
        // route arrives.
        LatLng pickupLatLng = request.getPickupLocation().toLatLng();
        moveUserMarker(pickupLatLng);
        movePickupMarker(pickupLatLng);

        this.destinationRouteQuery = this.createRouter(
                request.getPickupLocation().toLatLng(),
                request.getDropoffLocation().toLatLng()
        ).withListener(new RoutingListener() {
            @Override
            public void onRoutingFailure(RouteException e) {

            }

            @Override
            public void onRoutingStart() {

            }

            @Override
            public void onRoutingSuccess(ArrayList<Route> routes, int i) {

                // A new result replaces the previous pickup-to-dropoff line; the drawing below
                // matches displayRoute.
                if (toDestinationRoute != null) {
                    toDestinationRoute.remove();
                }

                Route route = routes.get(0);
                // A result that arrives after detaching draws nothing.
                if (!isAdded()) {
                    return;
                }
                if (route != null) {
                    List<LatLng> validPoints = route.getPoints();
                    LatLng firstPoint = validPoints.get(0);
                    PolylineOptions otherOptions = new PolylineOptions();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        otherOptions.color(ResourcesCompat.getColor(getActivity().getResources(), R.color.brand_primary_opaque, null));
                    } else {
                        otherOptions.color(ResourcesCompat.getColor(getActivity().getResources(), R.color.brand_primary_opaque, getActivity().getTheme()));
                    }

                    otherOptions.width(10);
                    otherOptions.zIndex(999);
                    otherOptions.addAll(route.getPoints());
                    toDestinationRoute = getMap().addPolyline(otherOptions);

                    if (request != null && request.getLoadedAt() != null && myLocation != null) {
                        getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(myLocation.toLatLng(), 15.0f));
                    } else {
                        getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(firstPoint, 15.0f));
                    }
                }

                moveDropoffMarker(request.getDropoffLocation().toLatLng());

                if (spotIndicatorIcon != null && request.getDropoffLocation() != null) {

                    spotIndicatorIcon.setVisibility(hasSpotsPinned(request.getDropoffLocation().toLatLng()) ? View.VISIBLE : View.GONE);
                }

            }

            @Override
            public void onRoutingCancelled() {

            }
        }).build();

        destinationRouteQuery.execute();
    }

    /**
     * Determine the bounds rectangle for the specified center `LatLng`.
     *
     * @param center The `LatLng` representing the center of the rectangle.
     * @return A `LatLngBounds` object representing the rectangle of the bounds.
     */
    private LatLngBounds toBounds(LatLng center) {
        // A corner 30 km north and 30 km east of the center lies 30 km × √2 ≈ 42.4 km away on the
        // 45° diagonal.
        double distanceFromCenterToCorner = 30000.0 * java.lang.Math.sqrt(2.0);  // about 42426
        // 225° is southwest and 45° is northeast, so the bounds form a square of about 60 km per
        // side centered on the point.
        LatLng southwestCorner = SphericalUtil.computeOffset(
                center,
                distanceFromCenterToCorner,
                225.0
        );
        LatLng northeastCorner = SphericalUtil.computeOffset(
                center,
                distanceFromCenterToCorner,
                45.0
        );
        return new LatLngBounds(southwestCorner, northeastCorner);
    }

    /**
     * Updates driver position and route.
     *
     * @param deviceSession the latest driver device session
     */
    final void displayDriver(DeviceSession deviceSession) {

        // Output slot for Location.distanceBetween; it stays 0 when no earlier position exists.
        float distance[] = new float[1];

        // A null session keeps the stored one, but the position below is read from the argument,
        // so it must be non-null once the map is ready.
        if (deviceSession != null) {
            this.currentDeviceSesion = deviceSession;
        }

        // Before the map is ready only the session is stored; onMapReady draws it later.
        if (!this.isMapReady()) {
            return;
        }

        LatLng latLng = deviceSession.getCoordinates().toLatLng();

        // The first position just seeds `currentLocation`; later ones measure the move from the
        // previous one.
        if (currentLocation == null)
            currentLocation = deviceSession.getCoordinates();
        else {
            Location.distanceBetween(currentLocation.getLat(), currentLocation.getLng(), latLng.latitude, latLng.longitude, distance);
            currentLocation = deviceSession.getCoordinates();
        }

        if (driverMarker == null) {

            driverMarker = plotSelfMarker(latLng, deviceSession.getSpeed(), deviceSession.getBearing());
        } else {
            // Re-plot the marker only when the driver moved more than 5 meters
            if (currentLocation != null && distance[0] > 5) {
                // A move over 5 m re-plots the marker; a 3 m move keeps it and only animates it
                // below.
                driverMarker.remove();
                driverMarker = plotSelfMarker(currentLocation.toLatLng(), deviceSession.getSpeed(), deviceSession.getBearing());
            }
        }

        // Every call sets the bearing and animates the marker linearly to the new position.
        driverMarker.setRotation((float) deviceSession.getBearing());
        MarkerAnimation.animateMarkerToGB(driverMarker, new LatLng(deviceSession.getCoordinates().getLat(), deviceSession.getCoordinates().getLng()), new LatLngInterpolator.Linear());

        // The ETA window is shown only before pickup and only once a route gave an ETA; the
        // request must be set for that test.
        driverMarker.hideInfoWindow();
        if (driverMarker != null && !DurationText.equals("") && request.getLoadedAt() == null && !driverMarker.isInfoWindowShown()) {
            Log.d(TAG, "displayDriver: ".concat(DurationText));
            driverMarker.setTitle(DurationText);
            driverMarker.showInfoWindow();
        }

    }

    /**
     * Subtracts the discount from both ends of the fare estimate.
     */
    private long[] getDiscountedFareEstimate(long[] estimate, long discount) {

        // The estimate needs at least two entries; the promo value is cast to long at each call
        // site, so 49.9 becomes 49.
        long[] discountedEstimate = new long[2];
        discountedEstimate[0] = estimate[0] - discount;
        discountedEstimate[1] = estimate[1] - discount;

        //Checking if the discount has caused the fare to become negative; if so, sets it to zero.

        if (discountedEstimate[0] < 0) {
            discountedEstimate[0] = 0;
        }

        if (discountedEstimate[1] < 0) {
            discountedEstimate[1] = 0;
        }

        return discountedEstimate;
    }

    /**
     * Refreshes the passenger's trip statistics in the session.
     */
    final void updateTripCount() {

        // The session user is read before the service is fetched; it is also the user whose stats
        // get replaced.
        final User user = beltenorApiManager.getSession().getUserId();

        if (beltenorApiManager != null && beltenorApiManager.getService() != null) {
            BeltenorService service = beltenorApiManager.getService();
            service.getPassengerStats(user.getId()).enqueue(new Callback<User.PassengerStats>() {
                @Override
                public void onResponse(Call<User.PassengerStats> call, Response<User.PassengerStats> response) {
                    if (response.isSuccessful()) {
                        // Stats are set on the user and the session is stored back so other pages
                        // read the new counts.
                        user.setPassengerStats(response.body());
                        Session session = beltenorApiManager.getSession();
                        session.setUserId(user);
                        beltenorApiManager.setSession(session);
                    } else {
                        if (!"production".contentEquals("production")) {
                            if (beltenorApiManager.getSession().getUserId().getId().isEmpty()) {
                                AppBus.getInstance().post(new ChangePageRequest(Page.PRELOADER_ACTIVITY));
                            }
                            Toast.makeText(getActivity(), "Error getting passenger stats", Toast.LENGTH_SHORT).show();

                        }
                    }
                }

                @Override
                public void onFailure(Call<User.PassengerStats> call, Throwable t) {
                    if (!"production".contentEquals("production")) {
                        if (beltenorApiManager.getSession().getUserId().getId().isEmpty()) {
                            AppBus.getInstance().post(new ChangePageRequest(Page.PRELOADER_ACTIVITY));
                        }
                        Toast.makeText(getActivity(), "Error getting passenger stats", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Displays a dialog to notify the passenger that everything is OK.
     */
    private void showDialogDefault() {

        // A plain OK dialog; dismissing it hides the keyboard.
        String message = getString(R.string.request_accepted_message);

        dialogBox.showDialog(
                DialogType.OK,
                getString(R.string.request_accepted),
                message,
                (dialogInterface, i) -> {
                    hideKeyboard();
                }
        );
    }

    /**
     * Displays a dialog with the details of the driver found.
     *
     * @param area the booking area of the trip
     */
    public void showDialog(BookingArea area) {
        // Kept in `foundAdriver` so END_TRIP can dismiss it; the request is re-read from the
        // engine inside.
        final TripFragment trip = this;
        this.foundAdriver = this.dialogBox.showCustomDialog(R.layout.v3_dialog_found_driver, (dialogView, dialog) -> {

            Button closeButton = (Button) dialogView.findViewById(R.id.foundDriverCloseButton);
            Button messageButton = (Button) dialogView.findViewById(R.id.foundDriverMessageButton);

            TextView driverNameView = (TextView) dialogView.findViewById(R.id.driverName);
            TextView butun = (TextView) dialogView.findViewById(R.id.textview_car_model);
            TextView plateView = (TextView) dialogView.findViewById(R.id.textview_plate_number);
            TextView operator = (TextView) dialogView.findViewById(R.id.textview_operator);

            trip.request = trip.beltenorEngine.getCurrentRequest();

            try {
                if (trip.request != null) {
                    Unit unit = trip.request.getUnitId();
                    User driver = trip.request.getDriverId();

                    // Driver and vehicle fields are filled only when both are known.
                    if (driver != null && unit != null) {
                        driverNameView.setText(driver.getFullname());
                        butun.setText(unit.getFullModel().toUpperCase());
                        plateView.setText(unit.getPlateNum().toUpperCase());
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            closeButton.setOnClickListener(v -> {

                dialog.dismiss();

            });

            // Closes the dialog and opens the chat page.
            messageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    trip.chatDriver();
                }
            });

        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FragmentActivity activity = getActivity();
        // Unbinding is attempted only if the service intent was created; unbinding a connection
        // that is not bound throws IllegalArgumentException, which is caught.
        if (messageReciever != null && activity != null) {
            try {
                activity.getApplicationContext().unbindService(serviceConnection);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getActivity() != null) {
            // Removes the keep-screen-on flag set in onCreateView.
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        try {
            // Clears the bound views; async callbacks after this find the view fields null.
            unbinder.unbind();

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Screen y grows downward, so e1.y - e2.y is positive for an upward swipe; from (100, 500)
        // to (110, 300) gives atan2(200, 10) ≈ 87°, which opens the details.
        double deg = Math.toDegrees(Math.atan2(e1.getY() - e2.getY(), e2.getX() - e1.getX()));

        // An upward swipe opens the ride details
        if (deg > 45 && deg <= 135) {
            showDetails();
        }

        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true here lets the detector keep receiving the gesture, which is needed for
        // onFling to fire.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Scrolls are consumed so the details area does not pass them to views beneath.
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * Created with the fragment, so it exists before setAlarmManager binds with it.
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
            // After an unexpected disconnect with no current request the binding is dropped; while
            // a request exists it stays bound, so the system can reconnect when the service comes
            // back.
            if (serviceConnected) {
                serviceConnected = false;
                if (beltenorEngine == null || beltenorEngine.getCurrentRequest() == null) {
                    Log.d(TAG, "onServiceDisconnected: " + "NULL");
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        activity.getApplicationContext().unbindService(serviceConnection);
                    }
                }
            }
        }
    };
}
