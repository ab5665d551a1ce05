/*
 * Runs the passenger trip-planning map. It picks a pickup point from a search result, the last
 * known location or a tapped spot, and checks it against the server's booking areas. It then draws
 * a route to a drop-off, fetches a fare and finally submits a ride request. Search results arrive
 * in onActivityResult as routePoints, and most paths end in tryToDisplayRoute, whose success
 * callback rebuilds request and starts the fare call. Promo, tip and notes are gathered in dialogs
 * and copied onto request by searchRide. Page changes go out as ChangePageRequest events on
 * AppBus, and trip events come in through onAsyncEvent.
 */
package co.beltenor.gleek.passenger.fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import co.beltenor.core.engine.models.BookingArea;
import co.beltenor.core.engine.models.Coordinates;
import co.beltenor.core.engine.models.DeviceSessionSearchResult;
import co.beltenor.core.engine.models.Metadata;
import co.beltenor.core.engine.models.Promo;
import co.beltenor.core.engine.models.Request;
import co.beltenor.core.engine.models.Session;
import co.beltenor.core.engine.models.Spot;
import co.beltenor.core.engine.models.TripPoint;
import co.beltenor.core.engine.models.User;
import co.beltenor.core.managers.AppBus;
import co.beltenor.core.ui.components.DialogType;
import co.beltenor.core.utils.AppVisibility;
import co.beltenor.core.utils.AsyncEvent;
import co.beltenor.core.utils.DateUtil;
import co.beltenor.core.utils.OneShotTimer;
import co.beltenor.gleek.passenger.ChangePageRequest;
import co.beltenor.gleek.passenger.Page;
import co.beltenor.gleek.passenger.R;
import co.beltenor.gleek.passenger.SingleTons;
import co.beltenor.gleek.passenger.activities.LocationSearchActivity;
import co.beltenor.gleek.passenger.components.PinSpotToggleFragment;
import co.beltenor.gleek.passenger.components.SpotsMapFragment;
import co.beltenor.gleek.passenger.engine.BeltenorEngine;
import co.beltenor.gleek.passenger.listeners.AddressQueryReceiver;
import co.beltenor.gleek.passenger.listeners.AddressReceiverCallback;
import co.beltenor.gleek.passenger.listeners.SpotToggleEventListener;
import co.beltenor.gleek.passenger.service.GeocodeAddressIntentService;

import com.appolica.interactiveinfowindow.InfoWindow;
import com.directions.route.Route;
import com.directions.route.RouteException;
import com.directions.route.Routing;
import com.directions.route.RoutingListener;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.Gson;
import com.google.maps.android.SphericalUtil;
import com.squareup.otto.Subscribe;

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

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

/**
 * Also a Google API client connection callback: onStart registers this instance and onStop
 * unregisters it, and onConnected asks for the map, which leads to onMapReady.
 */
public class LocationFragment extends SpotsMapFragment implements
        AddressReceiverCallback, GoogleApiClient.ConnectionCallbacks {

    public static final String TAG = LocationFragment.class.getName();

    static final int REQUEST_LOCATION = 199;

    /**
     * Request code for LocationSearchActivity; onActivityResult reads the returned points only for
     * this code with RESULT_OK.
     */
    private static final int REQUEST_TRIP_LOCATIONS = 200;

    /**
     * Preference key under which onPause stores the pickup address text.
     */
    private static final String LOCATION_TEXT = "locationText";

    /**
     * Set to the current instance in onCreateView and returned by getInstance; null until a view
     * is created, then it keeps the latest instance.
     */
    static LocationFragment locationFragment;

    /**
     * Assigned in searchRide to the private "Book" preferences file, where the matched booking
     * area is saved.
     */
    private static SharedPreferences mPrefs;

    @BindView(R.id.section_debug)
    protected View debugSection;

    @BindView(R.id.text_debug)
    protected TextView debugText;

    @BindView(R.id.location_header)
    protected CardView locationSearchButton;




    @BindView(R.id.button_getmicab)
    protected View buttonGetBeltenor;

    @BindView(R.id.pickupLocationView)
    protected TextView pickUpLocationView;

    @BindView(R.id.addressView)
    protected TextView addressView;

    @BindView(R.id.spot_indicator_icon)
    protected ImageView spotIndicatorIcon;

    /**
     * Slot 0 is the pickup and slot 1 the drop-off, and either may be null. Most code creates it
     * with two slots; onActivityResult sizes it from the returned array but fills only the first
     * two.
     */
    private TripPoint[] routePoints;

    /**
     * Copied from routePoints each time a route to a drop-off succeeds.
     */
    @Nullable
    private TripPoint startPoint;

    @Nullable
    private TripPoint endPoint;

    /**
     * Set true once a route with a drop-off succeeds; onMyLocation then refits the route instead
     * of just centring on the pickup.
     */
    private boolean hasDropOff;



    /**
     * Pickup position used for the booking-area test and the markers. It comes from a search
     * result, a tapped spot, the last known location or the engine's current location. Failing
     * those, it comes from the first point of a drawn route.
     */
    @Nullable
    private LatLng pickupLatlng;


    @Nullable
    @BindView(R.id.map)
    protected FrameLayout map;



    /**
     * Drop-off position, null until a search result, tapped spot or route supplies one;
     * displayPickupAreaAddress does nothing while it is set.
     */
    @Nullable
    private LatLng dropoffLatlng;

    /**
     * Receives the geocoding service's reply and passes it to this fragment's onAddressFiltered.
     */
    @Nullable
    private AddressQueryReceiver mResultReceiver;

    /**
     * After a successful route each holds the point's name and address joined by a comma; onPause
     * saves pickupAddress.
     */
    private String pickupAddress, dropoffAddress;

    /**
     * While true, displayPickupAreaAddress skips the server address lookup; a successful lookup
     * and onLocationSettingCancelled set it back to false.
     */
    private boolean fetchingAddress;

    /**
     * Built fresh by each search click handler with a FROM extra, then filled and started by
     * locationSearch.
     */
    private Intent searchIntent;

    /**
     * Kept so that a new booking-area lookup cancels the previous one.
     */
    private Call<List<BookingArea>> bookingAreasRequest;
    /**
     * Replaced by a new Request on every successful route. The promo dialog and searchRide both
     * read it, so a route must have been drawn before either is used.
     */
    Request request;
    private Metadata metadata;

    /**
     * Null when no promo is applied. searchRide replaces null with an empty Promo, and the remove
     * button sets it back to null.
     */
    Promo promo;

    /**
     * First booking area whose box contains the pickup. checkForBookingFee only ever assigns a
     * match, so an earlier match stays until a later one replaces it; null means nothing has
     * matched yet.
     */
    private BookingArea currentAreaWithFee;

    /**
     * Written only when the matched area's fee is non-zero; shown in the booking fee dialog.
     */
    private String bookingFeeText;

    @BindView(R.id.bookingButton)
    protected Button bookingButton;

    /**
     * Spot toggle window opened by onMarkerClick; hideCurrentInfoWindow closes it.
     */
    private InfoWindow currentInfoWindow;

    @BindView(R.id.recenterButton)
    protected ImageView recenterButton;

    /**
     * Running route request; tryToDisplayRoute cancels it before starting another, so an older
     * request is stopped before a newer one begins.
     */
    private Routing routingTask;
    /**
     * Removed on the UI thread whenever tryToDisplayRoute runs with route points set; its current
     * value is also handed to SingleTons.PolyLine on success.
     */
    private Polyline tripRouteLine;
    /**
     * First route of the last successful routing result. Its distance and duration feed both fare
     * calls and the request metadata.
     */
    private Route mRoute;

    /**
     * Taken from googleApiClientManager in onStart; locationSearch reads its last location and
     * onStop unregisters from it.
     */
    private GoogleApiClient googleApiClient;

    @BindView(R.id.total_fare_estimate)
    protected TextView fareEstimateView;

    @BindView(R.id.fare_estimate_layout)
    protected CardView fare_estimate_layout;

    @BindView(R.id.location_container)
    protected RelativeLayout location_container;


    /**
     * Trip points passed in the fragment arguments as "loc" and "locTo"; when both are set they
     * become the route in place of a looked-up address.
     */
    private TripPoint from, to;

    private Unbinder unbinder;

    /**
     * Low and high fare, in that order, rounded from the server's fare reply; null until the first
     * fare arrives.
     */
    private long[] fareEstimate;

    @BindView(R.id.progressIndicator)
    protected ProgressBar progressIndicator;

    @BindView(R.id.fareLayoutView)
    protected RelativeLayout fareLayoutView;

    @BindView(R.id.fareLabelView)
    protected TextView fareLabelView;

    /**
     * Shared by getBeltenor and locationSearch, so a tap on either one blocks the other for the next
     * 1000 ms of elapsed real time.
     */
    private long mLastClickTime = 0;

    @BindView(R.id.promoText)
    protected TextView promoText;

    @BindView(R.id.newLocationSearch)
    protected LinearLayout newLocationSearch;

    @BindView(R.id.newPickUpView)
    protected TextView newPickUpView;

    @BindView(R.id.nearbyDriversView)
    protected TextView nearbyDriversView;

    @BindView(R.id.searchDropOffView)
    protected LinearLayout searchDropOffView;

    @BindView(R.id.newDropOffView)
    protected TextView newDropOffView;
    
    /**
     * Tip text from the payment dialog, parsed only in searchRide.
     */
    private String tip = "";

    /**
     * Free text from the notes dialog, copied onto the request in searchRide.
     */
    private String notes = "";

    /**
     * Driver markers currently on the map. displayNearbyDrivers clears and refills it, and
     * onCameraChange resets each marker's icon.
     */
    private ArrayList<Marker> nearbyDrivers = new ArrayList<>();
    /**
     * Latest driver list from a NEARBY_DRIVERS_UPDATE event.
     */
    private ArrayList<DeviceSessionSearchResult> drivers;
    /**
     * Kept so that a new promo check cancels one still in flight.
     */
    private Call<Promo> promoRequest;

    /**
     * The four search handlers differ only in the view they are bound to and the FROM value, which
     * tells the search screen which field to fill.
     */
    @OnClick(R.id.searchPickupLayout)
    void searchPickUpView() {
        searchIntent = new Intent(getContext(), LocationSearchActivity.class);
        searchIntent.putExtra("FROM", "PICKUPSEARCHVIEW");
        locationSearch();

    }

    @OnClick(R.id.searchDropOffLayout)
    void searchDropView() {
        searchIntent = new Intent(getContext(), LocationSearchActivity.class);
        searchIntent.putExtra("FROM", "DROPOFFSEARCHVIEW");
        locationSearch();

    }

    @OnClick(R.id.searchPickUpView)
    void searchPickUpView1() {
        searchIntent = new Intent(getContext(), LocationSearchActivity.class);
        searchIntent.putExtra("FROM", "PICKUPSEARCHVIEW");
        locationSearch();

    }

    @OnClick(R.id.searchDropView)
    void searchDropView2() {
        searchIntent = new Intent(getContext(), LocationSearchActivity.class);
        searchIntent.putExtra("FROM", "DROPOFFSEARCHVIEW");
        locationSearch();

    }

    /**
     * Leaves this screen by posting a HOME page request on AppBus.
     */
    @OnClick(R.id.getHomePage)
    void getHomePage() {

        AppBus.getInstance().post(new ChangePageRequest(Page.HOME));
    }

    /**
     * Shows the promo dialog. With a promo that has a code, the field shows that code and only the
     * remove button is visible. With a promo whose code is null, only the confirm button is
     * visible. With no promo, or an empty code, both buttons keep their layout visibility.
     */
    @OnClick(R.id.promoBTN)
    void checkForPromo() {
        // Captured so the nested listeners and callback can reach the fragment's fields directly.
        final LocationFragment fragment = this;
        dialogBox.showCustomDialog(R.layout.v3_dialog_promo, (view, dialog) -> {

            fragment.showSoftKeyboard(view);

            EditText promoCodeEditText = (EditText) view.findViewById(R.id.promoCodeEditText);
            Button promoCodeCancelButton = (Button) view.findViewById(R.id.promoCodeCancelButton);
            Button promoCodeConfirmButton = (Button) view.findViewById(R.id.promoCodeConfirmButton);
            Button promoCodeRemovePromoButton = (Button) view.findViewById(R.id.promoCodeRemoveButton);

            if (promo!=null) {
                if (promo.getCode() != null && !promo.getCode().equals(""))
                {
                    promoCodeEditText.setText(promo.getCode());
                    promoCodeConfirmButton.setVisibility(View.GONE);
                    promoCodeRemovePromoButton.setVisibility(View.VISIBLE);
                } else if (promo.getCode() == null)
                {
                    promoCodeConfirmButton.setVisibility(View.VISIBLE);
                    promoCodeRemovePromoButton.setVisibility(View.GONE);
                }
            }



            // Cancel only hides the keyboard and closes the dialog; the promo stays as it was.
            promoCodeCancelButton.setOnClickListener(v -> {
                fragment.closeSoftKeyboard(v);
                dialog.dismiss();
            });

            promoCodeConfirmButton.setOnClickListener(v -> {
                fragment.showLoadingIcon();
                // The code is lowercased here and uppercased when sent, so the server always
                // receives it in upper case. An empty entry only clears the field, without a
                // request.
                String promoCode = "";
                if (promoCodeEditText!=null) {
                    promoCode = promoCodeEditText.getText().toString().toLowerCase();
                }
                if (TextUtils.isEmpty(promoCode))
                {
                    fragment.hideLoadingIcon();
                    promoCodeEditText.setText("");
                } else {
                    // Cancelling an unfinished check first means only the latest code's reply can
                    // apply.
                    if (promoRequest != null && ! promoRequest.isCanceled()) {
                        promoRequest.cancel();
                    }
                    // Both locations come from request, so a route must exist before a code can be
                    // checked.
                    String pickUp = new Gson().toJson(request.getPickupLocation());
                    String dropOff = new Gson().toJson(request.getDropoffLocation());
                    promoRequest = beltenorApiManager.getService()
                            .checkPromo(promoCode.toUpperCase(), pickUp, dropOff, "all");

                    addCall(promoRequest, new CommonDetacheableCallback<Promo>() {
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        @Override
                        public void onResponse(Response<Promo> response) {

                            if (response.isSuccessful() && response.body() != null)
                            {
                                fragment.hideLoadingIcon();

                                // Stored before the discount is computed.
                                // getDiscountedFareEstimate subtracts the promo value, cast to
                                // long, from both ends of the request's fare range.
                                fragment.promo = response.body();

                                // For example, a {150, 200} estimate with a promo value of 30
                                // shows 120 to 170.
                                long[] discountedLabel = fragment.getDiscountedFareEstimate(
                                        fragment.request.getFareEstimate(),
                                        (long) fragment.promo.getValue()
                                );


                                fareEstimateView.setText(String.format(
                                        Locale.getDefault(), "%s", getString(
                                                R.string.format_fare_estimate,
                                                discountedLabel[0], discountedLabel[1])));

                                fragment.closeSoftKeyboard(v);
                                dialog.dismiss();
                                // The label shows the code as typed, uppercased, not the code
                                // returned by the server.
                                fragment.promoText.setVisibility(View.VISIBLE);
                                fragment.promoText.setText(promoCodeEditText.getText().toString().toUpperCase());

                                Log.e(TAG, "onResponse: "+fragment.promo );
                                Toast.makeText(fragment.getContext(), "PROMO APPLIED", Toast.LENGTH_SHORT).show();

                                // Marks the field green, though the dialog is already dismissed by
                                // now.
                                promoCodeEditText.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.edittext_bg_bordered_success));

                                if (fragment.promo == null)
                                {

                                    fragment.hideLoadingIcon();
                                    promoCodeEditText.setError(getString(R.string.promo_code_invalid));
                                    promoCodeEditText.setBackground(ContextCompat.getDrawable(fragment.getContext(), R.drawable.edittext_bg_bordered_error));

                                }


                            } else
                            {
                                // An unsuccessful or empty reply keeps the dialog open with an
                                // error on the field and leaves any earlier promo in place.
                                fragment.hideLoadingIcon();
                                promoCodeEditText.setError(getString(R.string.promo_code_invalid));
                                promoCodeEditText.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.edittext_bg_bordered_error));
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            // A network failure keeps the dialog open and shows a server error
                            // message.
                            fragment.hideLoadingIcon();
                            fragment.showMessage(R.string.server_error);
                        }
                    });

                }

            });

            // Removing restores the undiscounted range from fareEstimate, so a fare must already
            // have arrived.
            promoCodeRemovePromoButton.setOnClickListener(v -> {
                // Remove Promo
                fragment.promo = null;

                fareEstimateView.setText(String.format(
                        Locale.getDefault(), "%s", getString(
                                R.string.format_fare_estimate,
                                fragment.fareEstimate[0], fragment.fareEstimate[1])));

                fragment.closeSoftKeyboard(v);
                dialog.dismiss();
                fragment.promoText.setVisibility(View.GONE);
                Toast.makeText(fragment.getContext(), "PROMO REMOVE", Toast.LENGTH_SHORT).show();

            });


        });

    }



    /**
     * Stores the tip text exactly as typed. searchRide later treats "" and "0" as zero and parses
     * anything else with Float.parseFloat, booking a zero tip when the text does not parse.
     */
    @OnClick(R.id.paymentBTN)
    void checkForPayment() {

        final LocationFragment fragment = this;

        dialogBox.showCustomDialog(R.layout.v3_dialog_payment, (view, dialog) -> {

            fragment.showSoftKeyboard(view);

            EditText paymentEditText = (EditText) view.findViewById(R.id.paymentEditText);
            Button paymentCancelButton = (Button) view.findViewById(R.id.paymentCancelButton);
            Button paymentConfirmButton = (Button) view.findViewById(R.id.paymentConfirmButton);

            // Reopening the dialog shows the tip entered last time.
            if (fragment.tip != null) {
                paymentEditText.setText(tip);
            }

            paymentCancelButton.setOnClickListener(v -> {
                fragment.closeSoftKeyboard(v);
                dialog.dismiss();
            });

            paymentConfirmButton.setOnClickListener(v -> {

                fragment.tip = paymentEditText.getText().toString();
                Log.e(TAG, "checkForPayment: "+fragment.tip);

                fragment.closeSoftKeyboard(v);
                dialog.dismiss();
                Toast.makeText(fragment.getContext(), "TIP APPLIED", Toast.LENGTH_SHORT).show();

                Log.e(TAG, "onClick: "+tip);
            });

        });

    }
    

    /**
     * Notes dialog: confirming replaces notes with the typed text for searchRide to send, and
     * cancelling keeps the previous text.
     */
    @OnClick(R.id.notesBTN)
    void checkForNotes()
    {
        final LocationFragment fragment = this;

        dialogBox.showCustomDialog(R.layout.v3_dialog_notes, (view, dialog) -> {

            fragment.showSoftKeyboard(view);

            EditText notesEditText = (EditText) view.findViewById(R.id.notesEditText);
            Button notesCancelButton = (Button) view.findViewById(R.id.notesCancelButton);
            Button notesConfirmButton = (Button) view.findViewById(R.id.notesConfirmButton);


            // Prefills the last confirmed notes.
            if (fragment.notes != null) {
                notesEditText.setText(notes);
            }

            notesCancelButton.setOnClickListener(v -> {
                fragment.closeSoftKeyboard(v);
                dialog.dismiss();
            });

            notesConfirmButton.setOnClickListener(v -> {

                fragment.notes = notesEditText.getText().toString();

                fragment.closeSoftKeyboard(v);
                dialog.dismiss();
                Toast.makeText(fragment.getContext(), "NOTES APPLIED", Toast.LENGTH_SHORT).show();

                Log.e(TAG, "onClick: "+notes);

            });

        });

    }


    /**
     * Runs the superclass back handling first, then also requests the home page.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AppBus.getInstance().post(new ChangePageRequest(Page.HOME));
    }

    /**
     * Fetches all booking areas and tests the pickup against a box around each area's location.
     * The first area containing it becomes currentAreaWithFee, its fee text is prepared and the
     * pickup address is shown. checkIfAreaSupported then runs 550 ms later to warn if nothing has
     * matched.
     */
    private void checkForBookingFee()
    {
        // Created on the calling thread, so the delayed check runs on that thread's looper.
        final Handler handler = new Handler();

        if (bookingAreasRequest != null) {
            bookingAreasRequest.cancel();
        }

        bookingAreasRequest = beltenorApiManager.getService().getBookingAreas();

        addCall(bookingAreasRequest, new CommonDetacheableCallback<List<BookingArea>>() {
            @Override
            public void onResponse(Response<List<BookingArea>> response) {
                super.onResponse(response);

                hideMessage();


                // Read at reply time, so the pickup tested is the one current when the reply
                // arrives, not when the request was sent.
                LatLng latLng = pickupLatlng;
                List<BookingArea> bookingAreas = response.body();

                // With no pickup, no body or an empty list, nothing changes and the delayed area
                // check is not scheduled.
                if ( latLng != null && bookingAreas!= null && ! bookingAreas.isEmpty())
                {

                    for (BookingArea area : bookingAreas) {

                        // toBounds with 30000 gives a square about 60 km on a side centred on the
                        // area's location; the area's own extent is not used.
                        final LatLngBounds baBounds = toBounds(area.getLocation().toLatLng(), 30000);

                        if ( baBounds != null && baBounds.contains(latLng))
                        {

                            currentAreaWithFee = area;

                            Double bookingFee = currentAreaWithFee.getBookingFee();

                            // A zero fee leaves bookingFeeText as it was.
                            if (bookingFee != 0)
                            {

                                bookingFeeText = getContext().getString(
                                        R.string.label_booking_fee_notice, bookingFee);
                            }


                            displayPickupAreaAddress();

                            pickUpLocationView.setEnabled(true);
                            searchDropOffView.setEnabled(true);

                            // Stops at the first match, so areas later in the list are not tested.
                            break;
                        }

                        else
                        {

                            // Each area tested before a match marks the pickup unsupported and
                            // disables both fields. A later match re-enables them, but the "Area
                            // not supported" text stays until something else sets the label.
                            progressIndicator.setVisibility(View.GONE);
                            pickUpLocationView.setText("Area not supported");
                            pickUpLocationView.setEnabled(false);
                            searchDropOffView.setEnabled(false);
                            Log.e(TAG, "onResponse: HI");

                        }

                    }

                    // Runs after 550 ms whether or not a match was found; checkIfAreaSupported
                    // decides from currentAreaWithFee.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkIfAreaSupported();
                        }
                    }, 550);




                }

            }

            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
            }
        });
    }

    /**
     * Shows the pickup's name while no drop-off is chosen. When trip points came in the arguments
     * it reuses from directly. Otherwise, unless a lookup is flagged as running, it asks the
     * server for places at the pickup and takes the first.
     */
    private void displayPickupAreaAddress()
    {

        if (dropoffLatlng == null)
        {

            // pickupLatlng was checked non-null by checkForBookingFee just before this call.
            double latitude = pickupLatlng.latitude;
            double longitude = pickupLatlng.longitude;

            // The server lookup takes the coordinates as a JSON object with "lat" and "lng" keys.
            JSONObject latLng = new JSONObject();

            try {
                latLng.put("lat", latitude);
                latLng.put("lng", longitude);

                if (from!=null && to!=null)
                {
                    onAddressFiltered(from);
                }

                else if (!fetchingAddress)
                {

                    beltenorApiManager.getService()
                            .getLocation(latLng)
                            .enqueue(new Callback<List<TripPoint>>() {
                                @Override
                                public void onResponse(Call<List<TripPoint>> call, Response<List<TripPoint>> response) {
                                    if (response.isSuccessful())
                                    {

                                        // The first place found becomes the pickup label and goes
                                        // to onAddressFiltered, which stores it in routePoints[0].
                                        if (!response.body().isEmpty() && response.body().get(0)!=null) {
                                            Log.e(TAG, "onResponse:1 " + response.body().get(0).getName());
                                            fetchingAddress = false;
                                            pickUpLocationView.setText(response.body().get(0).getName());
                                            progressIndicator.setVisibility(View.GONE);
                                            onAddressFiltered(response.body().get(0));
                                        } else
                                        {
                                            // Empty results, unsuccessful replies and failures all
                                            // fall back to the same prompt text.
                                            progressIndicator.setVisibility(View.GONE);
                                            pickUpLocationView.setText("Where are you now?");
                                        }

                                    } else
                                    {
                                        progressIndicator.setVisibility(View.GONE);
                                        pickUpLocationView.setText("Where are you now?");
                                    }

                                }

                                @Override
                                public void onFailure(Call<List<TripPoint>> call, Throwable t) {
                                    progressIndicator.setVisibility(View.GONE);
                                    pickUpLocationView.setText("Where are you now?");
                                    Log.e(TAG, "onFailure: " + t.getMessage());
                                }
                            });

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Shows a non-cancellable area-not-supported dialog when no booking area has matched. Its
     * cancel button sends the user home; its confirm button opens the website and leaves the
     * dialog up.
     */
    private void checkIfAreaSupported()
    {

        try {

            if (currentAreaWithFee==null)
            {

                final LocationFragment fragment = this;

                dialogBox.showCustomDialog(R.layout.v3_dialog_area_not_supported, (view, dialog) -> {

                    // Back presses and outside taps do not close it; only the cancel button does.
                    dialog.setCancelable(false);
                    Button feeCancelButton = (Button) view.findViewById(R.id.feeCancelButton);
                    Button feeConfirmButton = (Button) view.findViewById(R.id.feeConfirmButton);

                    feeCancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            AppBus.getInstance().post(new ChangePageRequest(Page.HOME));
                        }
                    });

                    feeConfirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            fragment.openInBrowser(R.string.website_url);
                        }
                    });

                });

            }



        } catch (NullPointerException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Opens the URL held in the given string resource with any app that handles ACTION_VIEW. Does
     * nothing when detached, and does nothing when no app can open it.
     */
    final void openInBrowser(final int viewWebText) {

        if (getActivity() != null) {
            try {
                final Intent openWebsite = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(viewWebText)));
                getActivity().startActivity(openWebsite);
            } catch (ActivityNotFoundException ex) {
            }
        }
    }

    /**
     * Confirms the booking. A positive fee in the matched area asks for confirmation first, except
     * for sessions whose employee role is "corporate account", which book straight away; a zero
     * fee books directly.
     */
    @OnClick(R.id.button_getmicab)
    void getBeltenor()
    {

        // A tap within 1000 ms of the last recorded tap is ignored; for example, a tap at 5400 ms
        // after one at 4700 ms returns here.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }

        try {
            // With no matched area this throws a NullPointerException, caught below, so the tap
            // only restarts the 1000 ms window.
            if (currentAreaWithFee.getBookingFee()> 0)
            {
                // Sessions without an employee record get the same fee dialog as non-corporate
                // employees.
                if (beltenorApiManager.getSession().getEmployeeId()!=null) {
                    if (!beltenorApiManager.getSession().getEmployeeId().getRole().equals("corporate account")) {
                        final LocationFragment fragment = this;
                        dialogBox.showCustomDialog(R.layout.v3_dialog_booking_fee, (view, dialog) -> {

                            TextView feeTextView = (TextView) view.findViewById(R.id.feeTextView);
                            Button feeCancelButton = (Button) view.findViewById(R.id.feeCancelButton);
                            Button feeConfirmButton = (Button) view.findViewById(R.id.feeConfirmButton);

                            feeTextView.setText(bookingFeeText);

                            feeCancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });

                            feeConfirmButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    // Booking proceeds only from the confirm button; cancel just
                                    // closes the dialog.
                                    fragment.searchRide();
                                }
                            });

                        });
                    } else
                    {
                        searchRide();
                    }
                } else
                {
                    final LocationFragment fragment = this;
                    dialogBox.showCustomDialog(R.layout.v3_dialog_booking_fee, (view, dialog) -> {

                        TextView feeTextView = (TextView) view.findViewById(R.id.feeTextView);
                        Button feeCancelButton = (Button) view.findViewById(R.id.feeCancelButton);
                        Button feeConfirmButton = (Button) view.findViewById(R.id.feeConfirmButton);

                        feeTextView.setText(bookingFeeText);

                        feeCancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        feeConfirmButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                fragment.searchRide();
                            }
                        });

                    });
                }

            } else
            {
                searchRide();
            }
        } catch (NullPointerException e)
        {
            e.printStackTrace();
        }

        mLastClickTime = SystemClock.elapsedRealtime();

    }






    /**
     * Copies promo, tip, notes and an expiry onto request, starts the ride request through the
     * engine, saves the booking area and moves to the search-ride page. It needs a request from a
     * successful route and both routePoints slots. It does nothing without an engine.
     */
    final void searchRide()
    {

        if (beltenorEngine==null)
        {
            return;
        }


        // A fresh Promo lets the id and code be read below without null checks, and it remains in
        // promo afterwards.
        if (promo==null) {
            promo = new Promo();
        }

        // Examples: "" or "0" books 0.0, "2.5" books 2.5 and "abc" fails to parse and books 0.0;
        // "0.0" is parsed and also gives 0.0.
        if (tip.equals("") || tip.equals("0")) {
            request.setBookingTip(0.0F);
        } else {
            try {
                float f = Float.parseFloat(tip);
                request.setBookingTip(f);
            } catch (NumberFormatException e) {
                request.setBookingTip(0.0F);
            }
        }


        // The metadata is the one built from the route, so the promo is attached there as well as
        // on the request.
        Metadata metadata = request.getMetadata();
        metadata.setPromoId(promo);
        request.setNotes(notes);
        // The expiry is computed at booking time, not when the route was drawn.
        request.setExpiresAt(DateUtil.getFuture(60000));
        request.setPromo(promo);
        request.setPromoId(promo.getId());
        request.setPromoCode(promo.getCode());
        request.setMetadata(metadata);


        // The bundle goes to the search-ride page with the page request posted at the end.
        Bundle extra = new Bundle();
        extra.putParcelable("request", request);
        extra.putParcelable("loc", routePoints[0]);
        extra.putParcelable("locTo", routePoints[1]);
        extra.putParcelable("bookingFeeArea", currentAreaWithFee);
        // Called before the booking area is saved and before the page change is posted.
        beltenorEngine.triggerRequestRide(request, false);

        // The matched area is kept both in SingleTons.BookingFee and, as JSON, under "Booking" in
        // the private "Book" preferences.
        mPrefs = getActivity().getSharedPreferences("Book", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        Gson gson = new Gson();
        SingleTons.BookingFee.setBookingArea(currentAreaWithFee);
        editor.putString("Booking", gson.toJson(currentAreaWithFee));
        editor.apply();
        editor.commit();

        AppBus.getInstance().post(new ChangePageRequest(Page.SEARCH_RIDE, extra));


    }

    /**
     * Shows the spot indicator only when the drop-off sits on a pinned spot; the null check covers
     * calls before the view is bound.
     */
    @Override
    protected void onSpotsAdded() {
        if (spotIndicatorIcon != null) {
            spotIndicatorIcon.setVisibility(
                    hasSpotsPinned(dropoffLatlng) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Otto delivers events on the posting thread, so the handling is moved to the UI thread.
     */
    @Subscribe
    public void onAsyncEvent(final AsyncEvent event) {
        getActivity().runOnUiThread(new CommonRunnable() {
            @Override
            public void runThis() {
                // The event id is mapped onto the private AsyncEventType. Events whose id does not
                // map, or that arrive once the activity is gone, are dropped.
                final AsyncEventType eventId = event.getEventId(AsyncEventType.class);
                if (getActivity() == null || eventId == null)
                    return;

                switch (eventId) {

                    case NEARBY_DRIVERS_UPDATE:
                        // The argument is cast to a driver list, and the markers are rebuilt from
                        // it.
                        drivers = (ArrayList<DeviceSessionSearchResult>) event.getArg();
                        displayNearbyDrivers();
                        break;

                    case REQUEST_SUCCESS:
                        // On success the saved notes and promo code preferences are removed before
                        // the trip page opens.
                        prefStore.savePrefs(editor -> {
                            editor.remove("bookingNotes");
                            editor.remove("promoCode");
                        });

                        AppBus.getInstance().post(new ChangePageRequest(Page.TRIP));
                        break;

                    case REQUEST_FAILED:
                        // The dialog's button leads back through a BACK_ACTION page request.
                        dialogBox.showDialog(DialogType.OK, R.string.search, R.string.search_unsuccessful, (dialog, which) -> AppBus.getInstance().post(new ChangePageRequest(Page.BACK_ACTION)));
                        break;
                    case END_TRIP: {

                        final Request endedRequest = (Request) event.getArg();
                        if (!AppVisibility.isApplicationVisible()) {
                            // A notification is posted only while the app is not visible, using
                            // the event's ordinal as its id.
                            createNotification("Beltenor", getString(R.string.trip_ended), R.drawable.beltenor_logo_taxi_only_white, eventId.ordinal());
                        }
                        startAlert("ride");

                        // The end time and, if known, the engine's current location are written
                        // onto the ended request before it becomes the engine's current request.
                        endedRequest.setUnloadedAt(new Date());

                        if (beltenorEngine.getCurrentLocation() != null) {
                            endedRequest.setUnloadLocation(beltenorEngine.getCurrentLocation());
                        }


                        beltenorEngine.setCurrentRequest(endedRequest);



                        // After the end_trip_transition delay from resources, the rating page
                        // opens with the ended request and the engine's from and to points.
                        // Messages are cleared right away below and again when the timer fires.
                        new OneShotTimer(getResources().getInteger(R.integer.end_trip_transition)) {
                            @Override
                            public void onDone() {
                                Bundle extra = new Bundle();

                                extra.putParcelable("request", endedRequest);
                                extra.putParcelable("loc", beltenorEngine.getFrom());
                                extra.putParcelable("locTo", beltenorEngine.getTo());
                                AppBus.getInstance().post(new ChangePageRequest(Page.RATE_DRIVER, extra));

                                beltenorApiManager.setMesssages(new ArrayList<>());
                            }
                        }.start();

                        beltenorApiManager.setMesssages(new ArrayList<>());
                        updateTripCount();
                        Log.d(TAG, "runThis: END_TRIP");

                    }
                    break;
                    case REQUEST_CANCELLED:
                        Request endedRequest = ((Request)event.getArg());

                        // A cancelled request with no unload time goes to the rating page; one
                        // that has an unload time does not.
                        if (endedRequest.getUnloadedAt() == null) {
                            Bundle extra = new Bundle();
                            extra.putParcelable("request", endedRequest);
                            AppBus.getInstance().post(new ChangePageRequest(Page.RATE_DRIVER, extra));
                        }

                        if (!AppVisibility.isApplicationVisible()) {
                            createNotification("Beltenor", "You have cancelled your request.", R.drawable.beltenor_logo_taxi_only_white, eventId.ordinal());
                        }
                        // Passenger stats are refreshed after both kinds of trip ending.
                        updateTripCount();
                        Log.d(TAG, "runThis: END_TRIP");

                        break;
                    // PONG needs no handling.
                    case PONG:
                        break;
                }
            }
        });
    }

    /**
     * With a drop-off the whole route is refitted. Otherwise the map centres on the pickup or,
     * failing that, on the default position.
     */
    @OnClick(R.id.recenterButton)
    void onMyLocation(View view) {
        if (hasDropOff) {
            tryToDisplayRoute();
        } else if (pickupLatlng != null) {
            centerMap(pickupLatlng, getDefaultMapZoom(), true);
        } else {
            centerMapToDefault(true);
        }
    }

    /**
     * Replaces all driver markers with ones built from drivers and updates the wait-time label;
     * nothing happens before the map is ready.
     */
    private void displayNearbyDrivers()
    {
        if (!isMapReady())
        {
            return;
        }

        try {

            // Old markers are removed from the map before the list is emptied.
            for (Marker marker:nearbyDrivers)
            {
                marker.remove();
            }

            nearbyDrivers.clear();

        } catch (NullPointerException e)
        {
            e.printStackTrace();
        }

        try {

            // A null list, or a driver without coordinates, throws into the catch below and keeps
            // the markers added so far.
            for (DeviceSessionSearchResult driver : drivers)
            {
                final LatLng driverLatLng = driver.getObj().getCoordinates().toLatLng();

                Marker nearbyDriverMarker = plotDriverMarker(driverLatLng,
                        driver.getObj().getSpeed(), driver.getObj().getBearing());

                nearbyDrivers.add(nearbyDriverMarker);

                // On every pass the distance is measured from the first marker in the list to the
                // engine's current location.
                Location previousLoc = new Location("");
                previousLoc.setLatitude(nearbyDrivers.get(0).getPosition().latitude);
                previousLoc.setLongitude(nearbyDrivers.get(0).getPosition().longitude);

                Location currentLoc = new Location("");
                currentLoc.setLatitude(beltenorEngine.getCurrentLocation().getLat());
                currentLoc.setLongitude(beltenorEngine.getCurrentLocation().getLng());

                float distanceInMeters = previousLoc.distanceTo(currentLoc);
                Log.e(TAG, "displayNearbyDrivers: "+distanceInMeters );

                // Buckets: under 333 m shows 1-3 min, under 666 m shows 3-6 min, over 666 m shows
                // 6-9 min. For example, 500 m shows 3-6 min, and exactly 666 m leaves the label
                // unchanged.
                if (distanceInMeters < 333.0f)
                {
                    nearbyDriversView.setText("1-3 min(s)");
                } else if (distanceInMeters < 666.0f)
                {
                    nearbyDriversView.setText("3-6 min(s)");

                } else if (distanceInMeters > 666.0f) {
                    nearbyDriversView.setText("6-9 min(s)");
                }



            }


        } catch (NullPointerException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Handles the result of the location search. An OK result reads both points, updates the
     * addresses and rejects points under 20 m apart, while any other result code clears every
     * route field. Afterwards a one-time onboarding prompt may point at the booking button.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                case REQUEST_TRIP_LOCATIONS: {

                    // The search returns the points under "locs"; at least two entries are read,
                    // pickup first and drop-off second.
                    Parcelable[] tripPoints = data.getParcelableArrayExtra("locs");

                    // The array takes the returned length, but only slots 0 and 1 are filled.
                    routePoints = new TripPoint[tripPoints.length];
                    routePoints[0] = (TripPoint) tripPoints[0];
                    routePoints[1] = (TripPoint) tripPoints[1];

                    // Null slots give null positions and empty address strings.
                    pickupLatlng = routePoints[0] != null ? routePoints[0].getCoordinates() : null;
                    dropoffLatlng = routePoints[1] != null ? routePoints[1].getCoordinates() : null;

                    pickupAddress = routePoints[0] != null ? routePoints[0].getName() : "";
                    dropoffAddress = routePoints[1] != null ? routePoints[1].getName() : "";

                    addressView.setText(dropoffAddress);

                    // The points are compared only when both exist. A distance under 20 m shows
                    // the same-location error and returns before the onboarding prompt.
                    if (!(routePoints[0] == null || routePoints[1] == null)) {
                        final boolean sameProximity =
                                        !isApart(routePoints[0], routePoints[1]);

                        if (sameProximity) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    errorOnSameLocations();
                                }
                            });
                            return;
                        }

                    } else {
                        // A missing drop-off resets the drop-off label and hides the spot icon and
                        // the fare card.
                        if (routePoints[1] == null)
                        {
                            addressView.setText("Where do you want to go?");
                            spotIndicatorIcon.setVisibility(View.GONE);
                            fare_estimate_layout.setVisibility(View.GONE);

                        }
                    }




                }
                break;
            }


        } else {
            // A cancelled search clears both points, positions and addresses, so the next search
            // starts with no route.
            routePoints = new TripPoint[2];
            routePoints[0] = null;
            routePoints[1] = null;
            pickupLatlng = null;
            dropoffLatlng = null;
            pickupAddress = "";
            dropoffAddress = "";
        }

        // Show the onboarding prompt for the booking button once, after the first step was seen.
        if (getActivity()!=null) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor editor = sharedPref.edit();

            // Both flags default to true, so the prompt appears only once something has stored
            // false for step one and step three is still unmarked.
            boolean stepOneBoolean = sharedPref.getBoolean("firstLoginStepOne", true);

            boolean stepThreeBoolean = sharedPref.getBoolean("firstLoginStepThree", true);

            if (!stepOneBoolean && stepThreeBoolean) {
                try {
                    // The flag is cleared before the prompt is built, so a failure while building
                    // still prevents a second attempt.
                    editor.putBoolean("firstLoginStepThree", false);
                    editor.apply();
                    new MaterialTapTargetPrompt.Builder(getActivity())
                            .setTarget(getActivity().findViewById(R.id.button_getmicab))
                            .setSecondaryText("Tap here to continue. Fare estimate can be seen above.")
                            .setBackgroundColour(getResources().getColor(R.color.brand_info))
                            .setPromptBackground(new RectanglePromptBackground())
                            .setPromptFocal(new RectanglePromptFocal())
                            .setAnimationInterpolator(new DecelerateInterpolator())
                            .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                                @Override
                                public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                                }
                            })
                            .show();
                } catch (NullPointerException e)
                {
                    e.printStackTrace();
                }
            }

        }


    }

    /**
     * A drag on the map turns off auto-centering; returning false lets the touch carry on to the
     * map.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                setMapAutoCenter(false);
                break;
        }
        return false;
    }

    /**
     * Registers for connection callbacks on each start and connects only if the client is neither
     * connected nor connecting; onConnected then loads the map.
     */
    @Override
    public void onStart() {
        super.onStart();

        googleApiClient = googleApiClientManager.getGoogleApiClient();
        googleApiClient.registerConnectionCallbacks(this);

        if (!googleApiClientManager.isConnected() && !googleApiClientManager.getGoogleApiClient().isConnecting())
        {
            googleApiClientManager.connect();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates and binds the view and, on API 23 and later, makes the status bar white. It records
     * this instance for getInstance and reads trip points from the arguments. If the driver
     * cancelled, it shows a notice.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        loadView(R.id.toolbar_contents, R.layout.component_dialog_toolbar_title_only);
        showActionBarMenu(true);

        View rootView = inflater.inflate(R.layout.v3_fragment_location, container, false);

        ButterKnife.bind(this, rootView);

        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();

        Window window = getActivity().getWindow();
        if (Build.VERSION.SDK_INT >=  23) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // dark status bar icons on the white status bar
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.white));
        }

        // Stored statically so getInstance can return the fragment that last built its view.
        locationFragment = LocationFragment.this;
        // The spot icon stays hidden until a route or spot tap shows it.
        spotIndicatorIcon.setVisibility(View.GONE);




        // The arguments may carry "loc" and "locTo"; the route uses them only when both are
        // present.
        Bundle bundle = getArguments();
        if (bundle != null) {
            from = bundle.getParcelable("loc");
            to = bundle.getParcelable("locTo");
        }

        final Bundle extras = getArguments();
        if (extras != null && "DRIVER_CANCELLED_REQUEST".equals(extras.getString("FROM", "NO VALUE"))) {
            dialogBox.showDialog(DialogType.OK, "Trip Cancelled",
                    "Your trip was cancelled by the driver because you werenot at your designated pickup point.",
                    (dialog, which) -> {
                        dialog.dismiss();
                        // Clearing the argument bundle stops the notice from showing again when
                        // the view is recreated.
                        extras.clear();
                    });
        }


        return rootView;
    }

    /**
     * Hides the keyboard and fetches the passenger's stats into the session; updateTripCount
     * repeats the same request after a trip ends.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        hideKeyboard();

        final User user = beltenorApiManager.getSession().getUserId();

        if (beltenorApiManager!=null && beltenorApiManager.getService()!=null) {
            beltenorApiManager.getService().getPassengerStats(user.getId())
                    .enqueue(new Callback<User.PassengerStats>() {
                        @Override
                        public void onResponse(Call<User.PassengerStats> call, Response<User.PassengerStats> response) {
                            // On success the stats are stored on the user and the session is
                            // written back through setSession.
                            if (response.isSuccessful()) {
                                user.setPassengerStats(response.body());
                                Session session = beltenorApiManager.getSession();
                                session.setUserId(user);
                                beltenorApiManager.setSession(session);

                            } else {
                                if (!"production".contentEquals("production")) {

                                    if (beltenorApiManager.getSession().getUserId().getId().isEmpty()) {
                                        AppBus.getInstance().post(new ChangePageRequest(Page.PRELOADER_ACTIVITY));
                                    }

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
                                try {

                                    if (beltenorApiManager.getSession().getUserId().getId().isEmpty()) {
                                        AppBus.getInstance().post(new ChangePageRequest(Page.PRELOADER_ACTIVITY));
                                    }

                                    Toast.makeText(getActivity(), "Error getting passenger stats", Toast.LENGTH_SHORT).show();

                                } catch (NullPointerException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });


        }



            }

    /**
     * Pairs with the registration in onStart, so no connection callbacks arrive while the fragment
     * is stopped.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (googleApiClient != null) {

            googleApiClient.unregisterConnectionCallbacks(this);
        }
    }

    /**
     * Saves the pickup address, or "" when there is none, under LOCATION_TEXT on every pause.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (prefStore != null) {

            prefStore.savePrefs(editor -> {

                final String locationText = pickupAddress != null ? pickupAddress : "";
                editor.putString(LOCATION_TEXT, locationText);
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        try {
            unbinder.unbind();
        } catch (NullPointerException e)
        {
            e.printStackTrace();
        }
    }



    /**
     * Focuses the given view and forces the soft keyboard open through the input method toggle.
     */
    private void showSoftKeyboard(View view)
    {
        // Show SoftInputKeyboard
        view.requestFocus();

        InputMethodManager imm =(InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);



    }

    /**
     * Hides the keyboard for the window the given view is attached to.
     */
    public void closeSoftKeyboard (View view)
    {
        InputMethodManager imm =(InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

    }

    /**
     * Opens the location search with the intent a click handler just built. A full route is passed
     * as "locs". Otherwise the search gets the last known location and any pickup. The visible map
     * bounds are added in both cases.
     */
    private void locationSearch()
    {

        // Unlike getBeltenor, the time is recorded before any work, so a return for a missing
        // permission still starts the 1000 ms window.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }

        mLastClickTime = SystemClock.elapsedRealtime();

        if (routePoints != null &&
                routePoints[0] != null && routePoints[1] != null) {
            // Sent as an ArrayList, while onActivityResult reads "locs" back as a parcelable
            // array.
            searchIntent.putParcelableArrayListExtra("locs",
                    new ArrayList<>(Arrays.asList(routePoints)));
        }


        else
        {
            try {

                // Without any location permission the search screen is not opened.
                if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            } catch (NullPointerException e)
            {
                e.printStackTrace();
            }

            // A null last location means no "loc" extra is sent.
            Location location = LocationServices.FusedLocationApi.getLastLocation(
                    googleApiClient);
            LatLng pos = null;
            if (location != null) {
                pos = new LatLng(location.getLatitude(), location.getLongitude());
                searchIntent.putExtra("loc", pos);
            }
            try {
                // routePoints is null before any search or spot tap; the exception is caught and
                // logged.
                if (routePoints[0] != null) {
                    searchIntent.putExtra("tripPoints", routePoints[0]);
                }
            } catch (NullPointerException e)
            {
                e.printStackTrace();
            }

        }

        // The map must be loaded here, since the bounds come from its projection.
        searchIntent.putExtra("locBounds", getMap().getProjection().getVisibleRegion().latLngBounds);

        startActivityForResult(searchIntent,REQUEST_TRIP_LOCATIONS);


    }

    /**
     * Lets info windows hide when the map is flung.
     */
    @Override
    public void onMapLoaded() {
        super.onMapLoaded();

        getInfoWindowManager().setHideOnFling(true);
    }

    /**
     * Sets up the map and derives the pickup. It then starts the booking-area check and route
     * drawing, an address lookup when the pickup came only from the location, and a nearby-driver
     * query around the map centre. Returns early when the fragment is no longer valid.
     */
    @Override
    public void onMapReady(final GoogleMap map) {

        super.onMapReady(map);

        if (!isValidFragment())
        {
            return;
        }
        map.setMyLocationEnabled(true);
        this.map.setVisibility(View.VISIBLE);

        UiSettings uiSettings = map.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setZoomGesturesEnabled(true);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setScrollGesturesEnabled(true);

        map.setTrafficEnabled(false);

        // A pickup from an earlier search or tap wins over the device's last location.
        final boolean hasSpots = routePoints != null && routePoints[0] != null;


        pickupLatlng = hasSpots ?
                routePoints[0].getCoordinates() :
                googleApiClientManager.getLastLocation();

        checkForBookingFee(); // Check whether the pickup area is supported and charges a booking fee
        tryToDisplayRoute();

        // Get the address
        if (!hasSpots && pickupLatlng != null) {
            // The geocoding service answers through this receiver, which calls back
            // onAddressFiltered.
            mResultReceiver = new AddressQueryReceiver(null);
            mResultReceiver.setAddressReceiverCallback(LocationFragment.this);

            final Intent intent = new Intent(getContext(), GeocodeAddressIntentService.class);
            intent.putExtra("com.sample.foo.simplelocationapp.RECEIVER", mResultReceiver);
            intent.putExtra("com.sample.foo.simplelocationapp.FETCH_TYPE_EXTRA", 2);
            intent.putExtra("com.sample.foo.simplelocationapp.LOCATION_LATITUDE_DATA_EXTRA", pickupLatlng.latitude);
            intent.putExtra("com.sample.foo.simplelocationapp.LOCATION_LONGITUDE_DATA_EXTRA", pickupLatlng.longitude);

            if (getContext() != null) {
                getContext().startService(intent);
            }
        }

        // Centring here also places the user and pickup markers, or adopts the engine's location
        // when no pickup is known.
        centerMapToDefault();

        setMapAutoCenter(false);

        if (getMapCenter() != null && beltenorEngine != null) {
            final float maxDistance = getResources().getInteger(R.integer.max_search_distance);

            // A positive radius from BeltenorEngine wins; a radius of 0 falls back to the
            // max_search_distance resource value.
            final float distance = BeltenorEngine.getRadius() > 0 ? BeltenorEngine.getRadius() : maxDistance;
            beltenorEngine.queryNearbyDrivers(new Coordinates(getMapCenter()), distance, true);
        }


    }

    /**
     * When no pickup is known, the engine's current location becomes the pickup and the
     * booking-area check and route run again. With neither, only the superclass centring happens.
     */
    @Override
    protected void centerMapToDefault() {
        super.centerMapToDefault();

        if (pickupLatlng != null) {

            moveUserMarker(pickupLatlng);

            movePickupMarker(pickupLatlng, R.drawable.v3_icon_pickup_pin);
        } else if (beltenorEngine.getCurrentLocation()!=null) {
            pickupLatlng = beltenorEngine.getCurrentLocation().toLatLng();
            checkForBookingFee();
            tryToDisplayRoute();
        }
    }

    /**
     * Clears the lookup flag so a later displayPickupAreaAddress may ask the server again.
     */
    @Override
    protected void onLocationSettingCancelled() {
        super.onLocationSettingCancelled();
        fetchingAddress = false;
    }

    /**
     * Accepts a geocoded or looked-up point as the pickup, ignoring points without a sub-admin
     * area. When argument trip points both exist they replace the whole route instead. The route
     * is drawn whenever a drop-off is present.
     */
    @Override
    public void onAddressFiltered(TripPoint tripPoint) {

        if (tripPoint== null || tripPoint.getSubadminarea() == null) {

            return;
        }

            if (routePoints == null) {
                routePoints = new TripPoint[2];
            }

            if (to!=null && from !=null) {
                routePoints[0] = from;
                routePoints[1] = to;
                // With from and to both set, tryToDisplayRoute runs here and again just below,
                // since slot 1 is then non-null.
                tryToDisplayRoute();
            } else {
                routePoints[0] = tripPoint;
            }

            if (routePoints[1] != null) {
                tryToDisplayRoute();
            }

    }


    /**
     * Failed lookups are ignored, and the pickup label stays as it is.
     */
    @Override
    public void onFilterFailure() {
    }

    /**
     * Acts on markers whose snippet is "spot", and only once the user's location is known: it
     * opens a window for using the spot as pickup or drop-off. Every click also centres on the
     * marker. Returning true for a titled marker tells the map the click is handled.
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {

        final String markerTag = marker.getSnippet();

        if (markerTag != null && markerTag.equalsIgnoreCase("spot") &&
                beltenorApiManager != null && beltenorApiManager.getMyLocation() != null) {

            final LatLng position = marker.getPosition();

            // Set up the route points if null
            if (routePoints == null) {
                routePoints = new TripPoint[2];
            }

            // Display pin spot toggle fragment

            final PinSpotToggleFragment pinSpotToggleFragment = new PinSpotToggleFragment();

            // The marker's tag, when present, must be a Spot; its inner object is handed to the
            // toggle view.
            pinSpotToggleFragment.setSpot(marker.getTag() != null ? ((Spot) marker.getTag()).getObj() : null);
            pinSpotToggleFragment.setSpotName(marker.getTitle());

            pinSpotToggleFragment.setEventListener(new SpotToggleEventListener() {
                @Override
                public void onSpotToggle(boolean isDropoff) {
                    // isDropoff reports which choice was made in the toggle window.
                    if (isDropoff) {

                        setBookpinnedMarker(marker);

                        dropoffLatlng = position;

                        final String spotAddress = pinSpotToggleFragment.getSpot() != null ? pinSpotToggleFragment.getSpot().getAddress() : "";
                        // The new point uses the marker title as name, the spot's address or "",
                        // and the sub-admin area of the user's own location.
                        routePoints[1] = new TripPoint(marker.getTitle(), spotAddress,
                                position, beltenorApiManager.getMyLocation().getSubadminarea());

                        if (routePoints[0] != null ) {
                            // A drop-off within 20 m of the pickup is refused: the slot is cleared
                            // again and no route is drawn, though dropoffLatlng keeps the refused
                            // position.
                            final boolean sameProximity = !isApart(routePoints[0], routePoints[1]);

                            if (sameProximity) {
                                errorOnSameLocations();
                                routePoints[1] = null;
                                return;
                            }

                            moveDropoffMarker(position, R.drawable.taxi_spot_destination);

                            // We have a drop point, recalculate route.
                            tryToDisplayRoute();

                        } else {
                            moveDropoffMarker(position, R.drawable.taxi_spot_destination);
                            tryToDisplayRoute();
                        }

                    } else {
                        // Same steps for the pickup, with the drop-off as the reference point and
                        // a different pin icon.
                        pickupLatlng = position;

                        final String spotAddress = pinSpotToggleFragment.getSpot() != null ?
                                pinSpotToggleFragment.getSpot().getAddress() : "";

                        routePoints[0] = new TripPoint(marker.getTitle(), spotAddress, position,
                                beltenorApiManager.getMyLocation().getSubadminarea());

                        if (routePoints[1] != null) {
                            final boolean sameProximity = !isApart(routePoints[1], routePoints[0]);

                            if (sameProximity) {
                                errorOnSameLocations();
                                routePoints[0] = null;
                                return;
                            }
                            movePickupMarker(position, R.drawable.new_pinnedbookmark);

                            // We have a pickup point, recalculate route.
                            tryToDisplayRoute();
                        } else {
                            movePickupMarker(position, R.drawable.new_pinnedbookmark);
                            tryToDisplayRoute();
                        }

                    }
                }
            });

            currentInfoWindow = new InfoWindow(marker,
                    new InfoWindow.MarkerSpecification(-10, 50), pinSpotToggleFragment);

            getInfoWindowManager().toggle(currentInfoWindow, true);

        }


        centerMap(marker.getPosition(), getDefaultMapZoom(), true);

        return marker.getTitle() != null && ! marker.getTitle().isEmpty();
    }

    /**
     * On every camera move, each driver marker's icon is reset to the taxi drawable at scale 1,
     * its intrinsic size. The cast below needs that drawable to be a BitmapDrawable.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        super.onCameraChange(cameraPosition);

        for (int index = 0; index < nearbyDrivers.size(); index++)
        {

            float scale = 1;
            Drawable driverIcon = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                driverIcon = getResources().getDrawable(R.drawable.v3_icon_taxi, null );
            } else
            {
                driverIcon =  getResources().getDrawable(R.drawable.v3_icon_taxi);
            }
            Bitmap iconBitmap =  (((BitmapDrawable)driverIcon).getBitmap());
            int height = driverIcon.getIntrinsicHeight();
            int scaledHeight = (int)(scale * height);
            int scaledWidth = (int)scale * driverIcon.getIntrinsicWidth();
            Bitmap resized = Bitmap.createScaledBitmap(iconBitmap, scaledWidth,
                    scaledHeight, false);

            nearbyDrivers.get(index).setIcon(BitmapDescriptorFactory.fromBitmap(resized));


        }



    }

    /**
     * Requests a driving route through routePoints and, on success, updates the labels, fare,
     * request and camera. A missing point or an unknown user location hides the loading icon. A
     * missing point also stops before routing, and a null routePoints only hides the icon.
     */
    private void tryToDisplayRoute() {

        if ((routePoints != null && (routePoints[0] == null || routePoints[1] == null)) || beltenorApiManager.getMyLocation() == null) {
            try {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    hideLoadingIcon();
                }

            } catch (IllegalArgumentException e) {

                e.printStackTrace();
            }
        }

        if ( routingTask != null) {
            routingTask.cancel(true);
        }

        if (routePoints != null) {

            if (tripRouteLine != null && getActivity() != null)
            {
                // The removal is posted to the UI thread, where map objects are changed.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tripRouteLine.remove();
                    }
                });

            }


            final ArrayList<LatLng> waypoints = new ArrayList<>();
            // A null slot ends the whole method here, so a route is only requested with both
            // points.
            for (int i = 0; i < routePoints.length; i++) {
                if (routePoints[i] == null)
                    return;

                waypoints.add(routePoints[i].getCoordinates());

            }

            if (routePoints[0] == null || routePoints[1] == null) {
                hideLoadingIcon();
            }



        // createRouter, from the superclass, builds the router for these waypoints, and execute
        // below starts it.
        routingTask = createRouter(waypoints).withListener(new RoutingListener() {
            @Override
            public void onRoutingFailure(RouteException e) {

                // Failures after detaching are ignored; otherwise a missing-location dialog is
                // shown and the loading icon hidden.
                final FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notif.hideMessage();
                        dialogBox.showDialog(DialogType.OK, R.string.unsuccessful_request,
                                R.string.location_missing, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        hideLoadingIcon();

                    }
                });
            }

            @Override
            public void onRoutingStart() {

            }

            @Override
            public void onRoutingSuccess(final ArrayList<Route> routes, int i) {


                // Results that arrive while the fragment is not visible are dropped, so nothing is
                // drawn.
                if (!isVisible())
                    return;

                final FragmentActivity activity = getActivity();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Only the first route is used. Its first and last points fill
                        // pickupLatlng and dropoffLatlng only if those are still null.
                        mRoute = routes.get(0);

                        if (mRoute != null) {

                            final List<LatLng> latlngs = mRoute.getPoints();

                            LatLng latlng1 = latlngs.get(0);
                            LatLng latlng2 = latlngs.get(latlngs.size() - 1);


                            SingleTons.PolyLine.setPolyline(tripRouteLine);
                            SingleTons.PolyLine.setRoutes(routes);

                            // Fall back to the route's end points when no pickup/dropoff is known yet
                            pickupLatlng = pickupLatlng != null ? pickupLatlng : latlng1;
                            dropoffLatlng = dropoffLatlng != null ? dropoffLatlng : latlng2;




                            final TripPoint dropoff = routePoints[1];

                            if (dropoff != null) {

                                addressView.setText(dropoff.getName());
                                spotIndicatorIcon.setVisibility(hasSpotsPinned(dropoffLatlng) ? View.VISIBLE : View.GONE);

                                newPickUpView.setText(routePoints[0].getName());
                                newDropOffView.setText(routePoints[1].getName());

                                

                                // Corporate-account employees get the fixed fare for their
                                // organisation. Everyone else, including sessions without an
                                // employee record, gets an estimated range, and either call
                                // updates the view later.
                                if (beltenorApiManager.getSession().getEmployeeId()!=null) {
                                    if (!beltenorApiManager.getSession().getEmployeeId().getRole().equals("corporate account"))
                                    {
                                        computeEstimatedFare();
                                        hasDropOff = true;
                                    } else
                                    {
                                        computeFixedFare();
                                        hasDropOff = true;
                                    }
                                } else
                                {
                                    computeEstimatedFare();
                                    hasDropOff = true;
                                }

                                // Show fare estimate
                                fare_estimate_layout.setVisibility(View.VISIBLE);
                                locationSearchButton.setVisibility(View.GONE);
                                bookingButton.setEnabled(true);
                                buttonGetBeltenor.setEnabled(true);

                                // The end points are retaken from routePoints, replacing the
                                // fallbacks chosen above.
                                startPoint = routePoints[0];
                                pickupLatlng = startPoint.getCoordinates();
                                pickupAddress = startPoint.getName() + ", " + startPoint.getAddress();
                                endPoint = routePoints[1];
                                dropoffLatlng = endPoint.getCoordinates();
                                dropoffAddress = endPoint.getName() + ", " + endPoint.getAddress();

                                // A new request replaces the previous one, so promo, tip and notes
                                // are applied to it only in searchRide.
                                request = new Request();
                                request.setPickupAddress(pickupAddress);
                                request.setPickupLocation(new Coordinates(pickupLatlng));
                                request.setDropoffAddress(dropoffAddress);
                                request.setDropoffLocation(new Coordinates(dropoffLatlng));

                                // Metadata is built from the chosen route.
                                metadata = new Metadata(mRoute);

                                request.setMetadata(metadata);

                                // Show the route
                                final LatLng dropoffLatlng = dropoff.getCoordinates();

                                movePickupMarker(pickupLatlng, R.drawable.v3_icon_pickup_pin);



                                // The drop-off pin uses the spot icon when the drop-off is a
                                // pinned spot.
                                moveDropoffMarker(dropoffLatlng, hasSpotsPinned(dropoffLatlng) ? R.drawable.taxi_spot_destination : R.drawable.v3_icon_dropoff_pin);



                                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                //the include method will calculate the min and max bound.
                                for (LatLng point : latlngs) {
                                    builder.include(point);
                                }


                                // Fits the camera to every route point with 300 px of padding.
                                getMap().animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 300));

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                {
                                    buttonGetBeltenor.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bg_round_confirm));
                                }

                                notif.hideMessage();

                            } else {
                                showMessage(R.string.something_went_wrong);
                            }

                            // Runs for both outcomes.
                            hideLoadingIcon();

                        }

                    }

                });

            }


            // Cancelling, as tryToDisplayRoute does before each new request, also hides the
            // loading icon.
            @Override
            public void onRoutingCancelled() {
                hideLoadingIcon();
            }
        }).build();

        routingTask.execute();
        } else {

            hideLoadingIcon();
        }

    }

    /**
     * Asks the server for a fare range for the route's distance and duration in the matched area.
     * The first two list entries arrive as Doubles and are rounded: for example, [149.6, 200.4]
     * becomes {150, 200}. Nothing is requested when no area matched; any other
     * NullPointerException starts the route over.
     */
    private void computeEstimatedFare() {
        try {
            if (currentAreaWithFee != null && currentAreaWithFee.getName() != null) {
                beltenorApiManager
                        .getService()
                        .getComputedFare(mRoute.getDistanceValue(), mRoute.getDurationValue(),
                                currentAreaWithFee.getId())
                        .enqueue(new Callback<ArrayList>() {
                            @Override
                            public void onResponse(Call<ArrayList> call, Response<ArrayList> response) {


                                if (response.isSuccessful()) {
                                    fareEstimate = new long[]{
                                            Math.round((Double) response.body().get(0)),
                                            Math.round((Double) response.body().get(1))
                                    };

                                    // Stored on whichever request is current when the reply
                                    // arrives.
                                    request.setFareEstimate(fareEstimate);

                                    displayFare();

                                } else {

                                    Log.e(TAG, "onResponse: Response Failed");
                                }

                            }

                            @Override
                            public void onFailure(Call<ArrayList> call, Throwable t) {

                                Log.e(TAG, "onFailure: " + t.getMessage());
                            }
                        });

            }
        } catch (NullPointerException e)
        {
            tryToDisplayRoute();
            e.printStackTrace();
        }
    }

    /**
     * Works like computeEstimatedFare but also sends the employee's organisation id. A missing
     * link in that chain throws into the catch, which calls tryToDisplayRoute again.
     */
    private void computeFixedFare() {
        try {
            if (currentAreaWithFee != null && currentAreaWithFee.getName() != null) {
                beltenorApiManager
                        .getService()
                        .getComputedFare(mRoute.getDistanceValue(), mRoute.getDurationValue(), beltenorApiManager.getSession().getEmployeeId().getOrganizationId().getId(),
                                currentAreaWithFee.getId())
                        .enqueue(new Callback<ArrayList>() {
                            @Override
                            public void onResponse(Call<ArrayList> call, Response<ArrayList> response) {


                                if (response.isSuccessful()) {
                                    fareEstimate = new long[]{
                                            Math.round((Double) response.body().get(0)),
                                            Math.round((Double) response.body().get(1))
                                    };

                                    request.setFareEstimate(fareEstimate);

                                    displayFare();

                                } else {

                                    Log.e(TAG, "onResponse: Response Failed");
                                }

                            }

                            @Override
                            public void onFailure(Call<ArrayList> call, Throwable t) {

                                Log.e(TAG, "onFailure: " + t.getMessage());
                            }
                        });

            }
        } catch (NullPointerException e)
        {
            tryToDisplayRoute();
            e.printStackTrace();
        }
    }

    /**
     * Writes the fare label from fareEstimate. An applied promo code shows the discounted range
     * and leaves the label text alone. Otherwise a corporate employee sees the high value as a
     * fixed fare, but only when an area matched, and everyone else sees the low-to-high range.
     */
    private void displayFare()
    {
        try {

            if (fareEstimate != null) {

                if (promo!=null) {
                    if (promo.getCode() != null && !promo.getCode().equals("")) {
                        // The discount reads the request's estimate, which both fare calls set to
                        // the same array as fareEstimate.
                        long[] discountedLabel = getDiscountedFareEstimate(
                                request.getFareEstimate(), (long) promo.getValue());
                        fareEstimateView.setText(String.format(
                                Locale.getDefault(), "%s",getString(R.string.format_fare_estimate,
                                        discountedLabel[0], discountedLabel[1])));
                    } else {
                        if (beltenorApiManager.getSession().getEmployeeId()!=null) {
                            if (!beltenorApiManager.getSession().getEmployeeId().getRole().equals("corporate account"))
                            {
                                fareEstimateView.setText(String.format(
                                        Locale.getDefault(), "%s", getString(R.string.format_fare_estimate, fareEstimate[0], fareEstimate[1])));

                                fareLabelView.setText("Estimated Fare:");
                            } else if (currentAreaWithFee!=null)
                            {
                                // A fixed fare shows only fareEstimate[1], the high value.
                                fareEstimateView.setText(String.format(
                                        Locale.getDefault(), "%s", getString(R.string.format_fare_fixed, fareEstimate[1])));
                                fareLabelView.setText("Fixed Fare:");
                            }
                        } else
                        {
                            fareEstimateView.setText(String.format(
                                    Locale.getDefault(), "%s", getString(R.string.format_fare_estimate, fareEstimate[0], fareEstimate[1])));

                            fareLabelView.setText("Estimated Fare:");
                        }

                    }
                } else {
                    if (beltenorApiManager.getSession().getEmployeeId()!=null) {
                        if (!beltenorApiManager.getSession().getEmployeeId().getRole().equals("corporate account"))
                        {
                            fareEstimateView.setText(String.format(
                                    Locale.getDefault(), "%s", getString(R.string.format_fare_estimate, fareEstimate[0], fareEstimate[1])));

                            fareLabelView.setText("Estimated Fare:");
                        } else if (currentAreaWithFee!=null)
                        {
                            fareEstimateView.setText(String.format(
                                    Locale.getDefault(), "%s", getString(R.string.format_fare_fixed, fareEstimate[1])));
                            fareLabelView.setText("Fixed Fare:");
                        }
                    } else
                    {
                        fareEstimateView.setText(String.format(
                                Locale.getDefault(), "%s", getString(R.string.format_fare_estimate, fareEstimate[0], fareEstimate[1])));
fareLabelView.setText("Estimated Fare:");
                    }

                }



                // Shown once any fare exists, even when no branch above changed the text.
                fareLayoutView.setVisibility(View.VISIBLE);
            }

        } catch (NullPointerException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Refetches passenger stats after a trip and writes them into the session; an unsuccessful
     * reply or a failure leaves the session unchanged.
     */
    private void updateTripCount()
    {
        final User user = beltenorApiManager.getSession().getUserId();

        if (beltenorApiManager!=null && beltenorApiManager.getService()!=null) {
            beltenorApiManager.getService().getPassengerStats(user.getId())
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
     * Pulls the fare card 30 dp up over the view above it when isGone, or 4 dp otherwise, keeping
     * 30 dp side margins.
     */
    private void hideFareEstimate(boolean isGone)
    {

        final RelativeLayout.LayoutParams layoutParams;
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        if (isGone)
        {

            layoutParams.setMargins(dpToPx(30), dpToPx(-30), dpToPx(30), 0);

        } else {
            layoutParams.setMargins(dpToPx(30), dpToPx(-4), dpToPx(30), 0);
        }

        fare_estimate_layout.setLayoutParams(layoutParams);


    }

    /**
     * For a complete route, hides the search card and shows the fare card and any promo code.
     * Without one, shows the search card, unless only a drop-off is set.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (routePoints!=null && (routePoints[0]!=null && routePoints[1]!=null)) {
            locationSearchButton.setVisibility(View.GONE);
            fare_estimate_layout.setVisibility(View.VISIBLE);

            if (promo!=null) {
                promoText.setText(promo.getCode());
                promoText.setVisibility(View.VISIBLE);
            }

        } else
        {
            locationSearchButton.setVisibility(View.VISIBLE);

        }

        if (routePoints!=null && (routePoints[0]==null && routePoints[1]!=null)) {
            locationSearchButton.setVisibility(View.GONE);
        }
    }

    /**
     * Compares two points by Location.distanceTo; 20 m or more counts as apart, so 19.9 m gives
     * false and 20 m gives true.
     */
    private boolean isApart(TripPoint tripPointOne, TripPoint tripPointTwo /*other point*/) {
        Location first = new Location("");
        first.setLatitude(tripPointOne.getCoordinates().latitude);
        first.setLongitude(tripPointOne.getCoordinates().longitude);

        Location other = new Location("");
        other.setLatitude(tripPointTwo.getCoordinates().latitude);
        other.setLongitude(tripPointTwo.getCoordinates().longitude);
        float distanceInMeters = first.distanceTo(other);
        if (distanceInMeters >= 20f) {
            return true;//distance is apart
        } else {
            return false;//distance is not apart
        }
    }

    private void hideCurrentInfoWindow() {
        if (currentInfoWindow != null)
            getInfoWindowManager().hide(currentInfoWindow, true);
    }

    /**
     * Shows the same-location error; nothing is shown when no dialog box is available.
     */
    private void errorOnSameLocations()
    {
        if (dialogBox==null)
        {
            return;
        }

        dialogBox.showDialog(DialogType.OK, R.string.error, R.string.same_location, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Builds a square around center whose corners lie radiusMeters times the square root of 2 away
     * to the south-west and north-east, so each side is about twice radiusMeters. For 30000 m the
     * corners are about 42426 m away and the box spans about 60 km.
     */
    private LatLngBounds toBounds(LatLng center, double radiusMeters) {
        final double distanceFromCenterToCorner = radiusMeters * Math.sqrt(2.0);
        final LatLng southwestCorner =
                SphericalUtil.computeOffset(center, distanceFromCenterToCorner, 225.0);
        final LatLng northeastCorner =
                SphericalUtil.computeOffset(center, distanceFromCenterToCorner, 45.0);
        return new LatLngBounds(southwestCorner, northeastCorner);
    }

    public static LocationFragment newInstance() {
        return new LocationFragment();
    }

    /**
     * Returns the instance that last created its view, or null if none has.
     */
    public static LocationFragment getInstance()
    {
        return locationFragment;
    }

    /**
     * Subtracts the promo amount from both ends and floors each at zero; for example, {150, 200}
     * minus 170 gives {0, 30}. The input needs at least two entries and is not changed.
     */
    final long[] getDiscountedFareEstimate(long[] fareEstimate, long promoAmount)
    {
        long discountedLabel0 = fareEstimate[0] - promoAmount;
        long discountedLabel1 = fareEstimate[1] - promoAmount;
        discountedLabel0 = discountedLabel0 < 0 ? 0 : discountedLabel0;
        discountedLabel1 = discountedLabel1 < 0 ? 0 : discountedLabel1;

        return new long[]{
                discountedLabel0,
                discountedLabel1
        };
    }

    /**
     * Converts dp to pixels by the display density, truncating; for example, 30 dp at density 2.0
     * is 60 px and -4 dp at 1.5 is -6 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return px;
    }

    /**
     * Each connection asks for the map again, which leads to onMapReady.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        getMapFragment().getMapAsync(this);
    }

    @Override
    public void onConnectionSuspended(int i) {


    }

    /**
     * getEventId maps AsyncEvent ids onto these constants. Their ordinals are also used as
     * notification ids, so reordering them changes those ids.
     */
    private enum AsyncEventType {
        NEARBY_DRIVERS_UPDATE,
        REQUEST_SUCCESS,
        REQUEST_FAILED,
        END_TRIP,
        REQUEST_CANCELLED,
        PONG
    }



}
