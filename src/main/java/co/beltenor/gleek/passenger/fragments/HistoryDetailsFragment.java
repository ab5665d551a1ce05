/*
 * Shows the details of one past trip, and can also show the driver's position on the map. onCreate
 * reads the trip and a tracking flag from the fragment arguments. onCreateView binds the views and
 * sets up the activity's toolbar and status bar. onViewCreated fills in the driver, vehicle,
 * status, fare, promo, distance and duration, and starts asynchronous lookups (driver rating,
 * operator name, promo) whose callbacks update both the shared request and the views later.
 * onMapReady draws the stored route on the map from SpotsMapFragment, and the back and help
 * actions post ChangePageRequest events on the AppBus instead of popping the fragment themselves.
 */
package co.beltenor.gleek.passenger.fragments;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import co.beltenor.core.engine.models.Driver;
import co.beltenor.core.engine.models.Organization;
import co.beltenor.core.engine.models.Promo;
import co.beltenor.core.engine.models.Request;
import co.beltenor.core.engine.models.Unit;
import co.beltenor.core.engine.models.User;
import co.beltenor.core.managers.AppBus;
import co.beltenor.core.managers.SocialProfileManager;
import co.beltenor.core.ui.components.StatusView;
import co.beltenor.core.utils.DateUtil;
import co.beltenor.gleek.passenger.ChangePageRequest;
import co.beltenor.gleek.passenger.Page;
import co.beltenor.gleek.passenger.R;
import co.beltenor.gleek.passenger.components.SpotsMapFragment;

import com.directions.route.Routing;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.internal.LinkedTreeMap;
import com.google.maps.android.PolyUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Map access (getMap, marker helpers, auto-centering) and the API manager used below are inherited
 * from SpotsMapFragment, since none of them is declared in this class.
 */
public class HistoryDetailsFragment extends SpotsMapFragment {
    /**
     * Set once in onCreate from the "request" argument. The driver, organization and promo
     * callbacks later change it in place, and needHelp hands it on.
     */
    private Request request;
    private Routing mRouter;
    /**
     * Holds the route polyline that onMapReady adds, if the trip has an encoded route.
     */
    private Polyline tripRouteLine;
    Double BookingFeeRate = 0.0;
    /**
     * Filled from the "FROM" argument in onCreateView. The empty default keeps the equals call in
     * onBackPressed away from null.
     */
    String from = "";
    @BindView(R.id.text_booking_date)
    protected TextView bookingDateView;
    @BindView(R.id.textview_driver_name)
    protected TextView driverNameView;
    @BindView(R.id.textview_operator)
    protected TextView operatorNameView;
    @BindView(R.id.textview_plate_number)
    protected TextView plateNumberView;
    @BindView(R.id.textview_body_number)
    protected TextView bodyNumberView;
    @BindView(R.id.textview_car_model)
    protected TextView carNameView;
    @BindView(R.id.text_pickup)
    protected TextView pickupView;
    @BindView(R.id.text_destination)
    protected TextView destinationView;
    @BindView(R.id.text_trip_duration)
    protected TextView durationView;
    @BindView(R.id.text_trip_distance)
    protected TextView distanceView;
    @BindView(R.id.button_need_help)
    protected Button button_need_help;
    @BindView(R.id.fareSummaryLayout)
    protected LinearLayout fareSummaryLayout;
    @BindView(R.id.remarksLayout)
    protected LinearLayout remarksLayout;
    @BindView(R.id.trip_status)
    protected StatusView statusView;
    @BindView(R.id.trip_rating_bar)
    protected RatingBar tripRatingBar;
    @BindView(R.id.profile_pic)
    protected ImageView driverAvatarView;
    /**
     * Shows either the actual fare or the estimate range. When a promo applies to a completed
     * fare, it is struck through and recoloured.
     */
    @BindView(R.id.textview_actual_fare)
    protected TextView fareEstimateView;
    /**
     * Stays hidden until a valid promo is found for a trip with an actual fare. It then shows the
     * fare minus the promo value.
     */
    @BindView(R.id.textview_actual_fare_discounted)
    protected TextView fareEstimateDiscountedView;
    @BindView(R.id.textview_rating)
    protected TextView driverRating;
    @BindView(R.id.meteredFare)
    protected TextView meteredFare;
    @BindView(R.id.bookingFee)
    protected TextView bookingFeeView;
    @BindView(R.id.promoLayout)
    protected RelativeLayout promoLayout;
    @BindView(R.id.meteredFareLayout)
    protected RelativeLayout meteredFareLayout;
    @BindView(R.id.promoText)
    protected TextView promoText ;
    @BindView(R.id.promoValue)
    protected TextView promoValue;

    /**
     * Assigned in onCreateView and released in onDestroyView.
     */
    Unbinder unbinder;

    /**
     * Visibility depends only on whether the trip carries a promo code, not on whether the promo
     * lookup succeeds.
     */
    @BindView(R.id.indicator_promo)
    ImageView promoIndicator;

    @BindView(R.id.indicator_tip)
    ImageView tipIndicator;

    public HistoryDetailsFragment() {
    }

    public static HistoryDetailsFragment newInstance() {
        return new HistoryDetailsFragment();
    }

    /**
     * When true, the help button is hidden and onMapReady plots the driver's current location. If
     * the argument is absent, getBoolean returns false.
     */
    private boolean tracking = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // getArguments is dereferenced without a check, so the fragment must be created with an
        // arguments bundle that holds a Parcelable under "request". The same key is used by
        // needHelp.
        request = args.getParcelable("request");
        tracking = args.getBoolean("tracking");
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // The dialog toolbar is loaded into the activity before the dialog_title and dialog button
        // lookups below, which depend on those views being present in the activity.
        loadView(R.id.toolbar_contents, R.layout.component_dialog_toolbar);
        showActionBarMenu(false);

        View contentView = inflater.inflate(R.layout.v3_fragment_history_details, container, false);
        // Binding must come right after inflation, because button_need_help is used further down
        // in this method.
        unbinder = ButterKnife.bind(this, contentView);

                ((AppCompatActivity) getActivity()).getSupportActionBar().show();
                Window window = getActivity().getWindow();
                Bundle b = getArguments();
                if(b != null){
                    from = b.getString("FROM", "");
                }
                // The light status bar flag exists only from API 23 (M). With a white status bar
                // it keeps the icons dark and visible. On older versions the status bar is left
                // unchanged.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    window.setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.white));
                }

                TextView title = (TextView) getActivity().findViewById(R.id.dialog_title);
                // Titles the screen with the trip's short id in upper case.
                title.setText(request.getShortId().toUpperCase());

                ImageButton rightIconBtn = (ImageButton) getActivity().findViewById(R.id.button_dialog_right_icon);
                ImageButton leftIconBtn = (ImageButton) getActivity().findViewById(R.id.button_dialog_left);

                // INVISIBLE rather than GONE keeps the button's space in the toolbar, so the title
                // does not shift.
                rightIconBtn.setVisibility(View.INVISIBLE);
                // The toolbar's left button goes through onBackPressed, so it picks the same page
                // as the system back action.
                leftIconBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });

        if (tracking) {
            button_need_help.setVisibility(View.INVISIBLE);
        }
        // Auto-centering stays off until onMapReady has drawn the route and moved the camera. If
        // the trip has no route, it stays off.
        setMapAutoCenter(false);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getDriverId returns the whole driver as a User, not just an id. A null value skips the
        // name, the avatar and the rating lookup.
        User driver = request.getDriverId();

        if (driver != null) {
            driverNameView.setText(driver.getFullname());
            if (driver.getProfilePicUrl() != null) {
                SocialProfileManager.LoadImageURL(Uri.parse(driver.getProfilePicUrl()), this.getContext(), driverAvatarView);
            }
            String query = null;
            if (request.getDriverId() != null) {
                // Inside this branch the driver is non-null, so the filter is always built here.
                // For example, id "u1" gives {userId : 'u1'}, which org.json accepts with an
                // unquoted key and single quotes.
                query = String.format("{userId : '%s'}", request.getDriverId().getId());
            } else {
                query = "";
            }

            try {
                // Retrofit runs the lookup asynchronously and delivers the callback on the main
                // thread, so the views can be touched directly there.
                beltenorApiManager.getService().findDriver(new JSONObject(query)).enqueue(new Callback<List<Driver>>() {
                    @Override
                    public void onResponse(Call<List<Driver>> call, Response<List<Driver>> response) {
                        // Only the first matching driver is used. The rating is formatted to one
                        // decimal in the default locale, so 4.86 shows as "4.9".
                        if (response.isSuccessful() && response.body().size() > 0 ) {
                            if(request!=null){
                                request.setCurrentDriver(response.body().get(0));
                            }
                            // The view may already have been unbound when the response arrives, so
                            // the rating is written only if it still exists.
                            if(driverRating!=null) {
                                driverRating.setText(String.format("%.1f", response.body().get(0).getDriverRating()));
                            }
                        }
                    }
                    @Override
                    public void onFailure(Call<List<Driver>> call, Throwable t) {

                    }
                });
            } catch (JSONException e) {
                // A filter string that org.json cannot parse is only logged, and no lookup is
                // made.
                e.printStackTrace();
            }
        }

        final Unit unitId = request.getUnitId();
        if (unitId != null) {
            String body = "";
            if (unitId.getBodyNum1() == null) {
                body = unitId.getBodyNum2();
            } else {
                body = unitId.getBodyNum1();
            }
            plateNumberView.setText(unitId.getPlateNum());
            // bodyNumberView shows the case number, for example "CASE NUMBER: 12".
            bodyNumberView.setText(String.format(Locale.getDefault(), "CASE NUMBER: %s", unitId.getCaseNum()));
            carNameView.setText(unitId.getFullModel());
            // The unit's organization must be non-null here. Only its id is used, because the name
            // is fetched from the server.
            String orgId = unitId.getOrganizationId().getId();
            beltenorApiManager.getService().getOrganization(orgId).enqueue(new Callback<Organization>() {
                @Override
                public void onResponse(Call<Organization> call, Response<Organization> response) {
                    if (response.isSuccessful()) {
                        // A fresh Organization carrying the original id and the fetched name
                        // replaces the one on the unit. The label below then reads the name back
                        // from the request.
                        Unit newUnit = request.getUnitId();
                        Organization o = new Organization();
                        o.setId(unitId.getOrganizationId().getId());
                        o.setName(response.body().getName());
                        newUnit.setOrganizationId(o);
                        request.setUnitId(newUnit);
                        if(operatorNameView!=null) {
                            // The operator name is shown in upper case, so a name of "north fleet"
                            // reads "OPERATOR: NORTH FLEET".
                            operatorNameView.setText(String.format(Locale.getDefault(), "OPERATOR: %s",
                                    request.getUnitId().getOrganizationId().getName().toUpperCase()));
                        }
                    }
                }

                @Override
                public void onFailure(Call<Organization> call, Throwable t) {

                }
            });
        }

        // RatingBar takes a float, so the stored double rating is narrowed here.
        float rating = new Double(request.getRating()).floatValue();
        tripRatingBar.setRating(rating);

        // A completed trip (unloaded) takes priority over a cancelled one. If neither timestamp is
        // set, the status view keeps its default state.
        if (request.getUnloadedAt() != null) {
            statusView.asCompleted();
        } else if (request.getCancelledAt() != null) {
            statusView.asCancelled();
        }
        // Picked up and then cancelled shows the fare and remarks sections. Never picked up hides
        // them. Picked up and completed leaves them as the layout defines them.
        if(request.getLoadedAt() != null && request.getCancelledAt() != null)
        {
            fareSummaryLayout.setVisibility(View.VISIBLE);
            remarksLayout.setVisibility(View.VISIBLE);
        }
        if(request.getLoadedAt() == null){
            fareSummaryLayout.setVisibility(View.GONE);
            remarksLayout.setVisibility(View.GONE);
        }

        Date createdAt = request.getCreatedAt();
        if (createdAt != null) {
            // The pattern gives text such as "Mar 05, 02:30PM" in an English locale. Month and
            // AM/PM names follow the default locale.
            SimpleDateFormat CalendarFormat = new SimpleDateFormat("MMM dd, hh:mma", Locale.getDefault());
            // The creation time goes through DateUtil's ISO conversion and back before it is
            // formatted.
            String createdAtStr = DateUtil.toIsoDate(createdAt);
            Date createdAtDate = DateUtil.fromIsoDate(createdAtStr);
            bookingDateView.setText(CalendarFormat.format(createdAtDate));
        }
        // "%.0f" rounds to whole pesos, so 187.5 shows as "₱188". A session with an employee whose
        // role is exactly "corporate account" hides the metered fare row. Any other session shows
        // it (filled by the last check below).
        if(request.getActualFare()>0){
            if (beltenorApiManager.getSession().getEmployeeId() != null) {
                if (beltenorApiManager.getSession().getEmployeeId().getRole().equals("corporate account")) {
                    meteredFareLayout.setVisibility(View.GONE);
                }
            }else{
                meteredFare.setText("₱"+String.format("%.0f",request.getActualFare()));
            }
            fareEstimateView.setText("₱"+String.format("%.0f",request.getActualFare()));

        }else{
            if(beltenorApiManager.getSession().getEmployeeId() != null) {
                if (beltenorApiManager.getSession().getEmployeeId().getRole().equals("corporate account")) {
                    meteredFareLayout.setVisibility(View.GONE);
                }
            }else{
                meteredFare.setText("₱"+String.format("%.0f",request.getActualFare()));
            }
            // With no actual fare, the estimate range is shown. getFareEstimate must return at
            // least two values, the low and the high end.
            fareEstimateView.setText(getString(R.string.format_fare_estimate, request.getFareEstimate()[0], request.getFareEstimate()[1]));
        }
        if (request.getActualFare() > 0)
            fareEstimateView.setText("₱"+String.format("%.0f",request.getActualFare()));
        if(beltenorApiManager.getSession().getEmployeeId() != null) {
            if (beltenorApiManager.getSession().getEmployeeId().getRole().equals("corporate account")) {
                meteredFareLayout.setVisibility(View.GONE);
            }
        }
        // meteredFare ends up holding the actual fare in every case, so a trip with no actual fare
        // reads "₱0".
        meteredFare.setText("₱"+String.format("%.0f",request.getActualFare()));
        // The promo is looked up only for a non-empty code. The code is sent in upper case and
        // filtered to promos that still have quantity left, have started, have not expired and
        // belong to the "general" category.
        if (request.getPromoCode() != null && !request.getPromoCode().equals("")) {
            try {
                // The same "now" timestamp is used for both date bounds and is reused by the
                // fallback query inside the callback, which is why it is final.
                final String dateNow = DateUtil.toIsoDate(new Date());
                String query = String.format("{code:'%s', quantity: {greaterThan: 0},expiresAt: {greaterThan: '%s'}, effectiveAt: {lessThan: '%s'},category: '%s'}", request.getPromoCode().toUpperCase(),dateNow, dateNow,"general");
                beltenorApiManager.getService().findPromo(new JSONObject(query)).enqueue(new Callback<List<Promo>>() {
                    @Override
                    public void onResponse(Call<List<Promo>> call, Response<List<Promo>> response) {
                        // The response may arrive after the fragment is detached. Without this
                        // guard, getContext and getString would fail there.
                        if (!isAdded()) return;
                        // The start and expiry dates are checked again against the device clock. A
                        // promo the server returns but the device sees as outside its window is
                        // ignored, and no fallback query is made.
                        if (response.isSuccessful() && response.body().size() > 0 && response.body().get(0).getEffectiveAt().before(new Date())
                                && response.body().get(0).getExpiresAt().after(new Date())) {

                            request.setPromo(response.body().get(0));

                            Promo promo = request.getPromo();
                            // Both ends of the estimate range are reduced by the promo value and
                            // floored at zero. An estimate of [150, 200] with a promo of 50
                            // becomes [100, 150], and with a promo of 180 it becomes [0, 20].
                            long[] discountedF = getDiscountedFareEstimate(request.getFareEstimate(), (long) promo.getValue());
                            // For a trip with an actual fare, the full fare is struck through in
                            // the promo colour and the promo row is shown. The discounted fare
                            // goes in its own view, so 187.5 with a 50 promo shows " ₱138".
                            if (request.getActualFare() > 0) {
                                try {
                                    fareEstimateView.setText("₱" + String.format("%.0f", request.getActualFare()));
                                    fareEstimateView.setTextColor(ContextCompat.getColor(getContext(), R.color.promoColor));
                                    fareEstimateView.setPaintFlags(fareEstimateView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                    promoText.setText(promo.getCode());
                                    promoText.setVisibility(View.VISIBLE);
                                    promoLayout.setVisibility(View.VISIBLE);
                                    // The promo value is rounded to whole pesos, so 50 reads "(-)
                                    // ₱50".
                                    promoValue.setText("(-) " +String.format("₱%.0f", promo.getValue()));
                                    fareEstimateDiscountedView.setTextColor(ContextCompat.getColor(getContext(), R.color.textColor));
                                    fareEstimateDiscountedView.setVisibility(View.VISIBLE);
                                    fareEstimateDiscountedView.setText(String.format(" ₱%.0f", getDiscountedFareEstimate(request.getActualFare(),(long) promo.getValue())));
                                }catch (NullPointerException npe)
                                {
                                    npe.printStackTrace();
                                }
                            } else {
                                // Without an actual fare, only the range changes, to the
                                // discounted values and in the normal text colour. There is no
                                // strike-through.
                                fareEstimateView.setTextColor(ContextCompat.getColor(getContext(), R.color.textColor));
                                fareEstimateView.setText(getString(R.string.format_fare_estimate,discountedF[0], discountedF[1]));
                            }
                        } else if (response.isSuccessful() && response.body().size() == 0) {
                            // The same filter as the first query, but with the "personal"
                            // category.
                            String general_query = String.format("{code:'%s', quantity: {greaterThan: 0},expiresAt: {greaterThan: '%s'}, effectiveAt: {lessThan: '%s'},category: '%s'}", request.getPromoCode().toUpperCase(), dateNow, dateNow,"personal");
                            try {
                                beltenorApiManager.getService().findPromo(new JSONObject(general_query)).enqueue(new Callback<List<Promo>>() {
                                    @Override
                                    public void onResponse(Call<List<Promo>> call, Response<List<Promo>> response) {
                                        // The same detach guard as the outer callback, because
                                        // this response can arrive even later.
                                        if (!isAdded()) return;
                                        // A matching personal promo is displayed exactly like a
                                        // general one.
                                        if (response.isSuccessful() && response.body().size() > 0 &&
                                                response.body().get(0).getEffectiveAt().before(new Date()) && response.body().get(0).getExpiresAt().after(new Date())) {
                                            request.setPromo(response.body().get(0));

                                            Promo promo = request.getPromo();
                                            long[] discountedF = getDiscountedFareEstimate(request.getFareEstimate(), (long) promo.getValue());
                                            if (request.getActualFare() > 0) {
                                                fareEstimateView.setText("₱" + String.format("%.0f", request.getActualFare()));
                                                fareEstimateView.setTextColor(ContextCompat.getColor(getContext(), R.color.promoColor));
                                                fareEstimateView.setPaintFlags(fareEstimateView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                                promoText.setText(promo.getCode());
                                                promoText.setVisibility(View.VISIBLE);
                                                promoLayout.setVisibility(View.VISIBLE);
                                                promoValue.setText("(-) " +String.format("₱%.0f", promo.getValue()));
                                                fareEstimateDiscountedView.setTextColor(ContextCompat.getColor(getContext(), R.color.textColor));
                                                fareEstimateDiscountedView.setVisibility(View.VISIBLE);
                                                fareEstimateDiscountedView.setText(String.format(" ₱%.0f", getDiscountedFareEstimate(request.getActualFare(),(long) promo.getValue())));
                                            } else {
                                                fareEstimateView.setTextColor(ContextCompat.getColor(getContext(), R.color.textColor));
                                                fareEstimateView.setText(getString(R.string.format_fare_estimate, discountedF[0], discountedF[1]));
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

        // Shows the promo indicator whenever the trip carries a non-empty code.
        if (request.getPromoCode() != null && !request.getPromoCode().equals(""))
            promoIndicator.setVisibility(View.VISIBLE);
        else
            promoIndicator.setVisibility(View.GONE);

        // The tip indicator appears only for a positive booking tip.
        if (request.getBookingTip() > 0f)
            tipIndicator.setVisibility(View.VISIBLE);
        else
            tipIndicator.setVisibility(View.GONE);

        // Only the part of each address before the first comma is shown, so "12 Main St,
        // Springfield" becomes "12 Main St". An address with no comma is shown whole.
        String[] p = request.getPickupAddress().split(",");
        String[] d = request.getDropoffAddress().split(",");
        destinationView.setText(d[0]);
        pickupView.setText(p[0]);

        // Gson has already turned the directions metadata into nested LinkedTreeMaps. The code
        // prefers a top-level "distanceText", then falls back to the first leg's distance.text. If
        // "legs" exists but lacks those keys, the view is set to an empty string.
        if(request.getMetadata() != null &&request.getMetadata().getGoogleDirections()!=null) {
            String distance = "";
            Object googleDirections = request.getMetadata().getGoogleDirections();
            LinkedTreeMap thisDIS = (LinkedTreeMap) googleDirections;
            if(thisDIS.get("distanceText")!=null)
            {
                distance = ((LinkedTreeMap) request.getMetadata().getGoogleDirections()).get("distanceText").toString();
            }
            else if(thisDIS.get("legs")!=null)
            {
                // Only the first leg is read, as a LinkedTreeMap with a nested "distance" map.
                ArrayList legsList = (ArrayList) thisDIS.get("legs");
                if(legsList.get(0) != null) {
                    LinkedTreeMap legs = (LinkedTreeMap) legsList.get(0);
                    if(legs.get("distance")!=null)
                    {
                        LinkedTreeMap disText = (LinkedTreeMap) legs.get("distance");
                        if(disText.get("text")!=null) {
                            distance = disText.get("text").toString();
                        }
                    }
                }
            }else
            {
                distance = "Data not available";
            }
            distanceView.setText(distance);
        }else if(request.getMetadata()!= null && request.getMetadata().getTripDistance()!= null)
        {
            // This is used when there are no directions, and it expects a map with a "text" entry.
            String distance = ((LinkedTreeMap)request.getMetadata().getTripDistance()).get("text").toString();
            distanceView.setText(distance);
        }else
        {
            // Trips with no distance metadata show the resource text rather than a blank.
            distanceView.setText(R.string.data_not_available);
        }

        Date loadedAt = request.getLoadedAt();
        // A cancelled trip has no unload time, so the cancellation time ends the duration instead.
        Date unloadedAt = request.getUnloadedAt() != null ? request.getUnloadedAt() : request.getCancelledAt();
        String finalTime = "";
        if(loadedAt != null && unloadedAt != null)
        {
            // For a difference of 3725 seconds, hours is 1, minutes is (3725 % 3600) / 60 = 2 and
            // seconds is 5. Each part is worded through its plurals resource.
            Date timeDiff = new Date(unloadedAt.getTime() - loadedAt.getTime());
            long time = timeDiff.getTime()/1000;
            long seconds = time%60;
            long minutes = time%3600/60;
            long hours = time/3600;

            String h = "";
            // Zero-valued parts are left out, so exactly 3600 seconds gives only the hours text
            // with a trailing space. A zero difference gives an empty string.
            if(hours>0){
                h = getResources().getQuantityString(R.plurals.tripDurationHours, (int)hours,(int)hours) + " ";
            }

            String m = "";
            if(minutes>0){
                m = getResources().getQuantityString(R.plurals.tripDurationMinutes, (int)minutes,(int)minutes) + " ";
            }

            String s = "";
            if(seconds>0){
                s = getResources().getQuantityString(R.plurals.tripDurationSeconds, (int)seconds,(int)seconds);
            }

            finalTime = h + m + s;
        }
        else
        {
            // A trip missing either its pickup time or its end time shows this text instead of a
            // duration.
            finalTime = "Data not available";
        }
        durationView.setText(finalTime);
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onMapReady(final GoogleMap map) {
        super.onMapReady(map);

        // The map first centres on the default position. If the trip has a route, the camera then
        // animates to the destination.
        centerMapToDefault(true);

        UiSettings uiSettings = map.getUiSettings();

        // Zoom buttons and the compass are turned off for this read-only map.
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setCompassEnabled(false);

        if (tracking) {
            if (request != null) {
                // While tracking, the driver marker is placed at the request's stored driver
                // location, with both extra arguments set to 0.0.
                LatLng driverLocation = request.getDriverLocation().toLatLng();
                plotDriverMarker(driverLocation, 0.0, 0.0);
            }
        }
        if (request != null && request.getMetadata() != null && request.getMetadata().getTripPolyline() != null) {
            LatLng pickupPosition = request.getPickupLocation().toLatLng();
            LatLng destinationPosition = request.getDropoffLocation().toLatLng();
            // PolyUtil.decode turns the trip's encoded-polyline string into LatLng points.
            List<LatLng> points = PolyUtil.decode(request.getMetadata().getTripPolyline());
            PolylineOptions options = new PolylineOptions();
            options.color(ResourcesCompat.getColor(getResources(),R.color.brand_primary_opaque, null));
            // The route line is 10 pixels wide and uses the brand_primary_opaque colour.
            options.width(10);
            options.addAll(points);
            tripRouteLine = getMap().addPolyline(options);
            movePickupMarker(pickupPosition, R.drawable.ic_pickup_normal);
            moveDropoffMarker(destinationPosition, R.drawable.ic_destination_normal);
            // The camera zooms to level 15 on the destination, not to the whole route.
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(destinationPosition, 15f);
            getMap().animateCamera(update);
            setMapAutoCenter(true);
            // routingDone is set in both branches, so it becomes true as soon as the map is ready,
            // whether or not a route was drawn.
            routingDone = true;
        } else {
            routingDone = true;
        }
    }

    @Override
    protected void onSpotsAdded() {}

    private boolean routingDone = false;

    /**
     * Unbinding clears the views that the pending network callbacks might still touch. Those
     * callbacks depend on their isAdded and null checks from this point on.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // If onCreateView never ran, unbinder is null and the resulting NullPointerException
            // is only logged.
            unbinder.unbind();
        }
        catch(NullPointerException npe)
        {
            npe.printStackTrace();
        }
        if (mRouter != null) {
            mRouter.cancel(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Only the exact value "FROM HOME" returns to the home page. Any other value, including
        // the empty default, goes to the history list.
        if(from.equals("FROM HOME")) {
            AppBus.getInstance().post(new ChangePageRequest(Page.HOME));
        }
        else
        {
            AppBus.getInstance().post(new ChangePageRequest(Page.HISTORY));
        }
    }

    @Override
    public void onMapLoaded() {

    }

    @OnClick(R.id.button_need_help)
    void needHelp(View v) {
        // Passes the same request, under the same "request" key, to the feedback page.
        Bundle b = new Bundle();
        b.putParcelable("request", request);
        AppBus.getInstance().post(new ChangePageRequest(Page.HISTORY_FEEDBACK,b));
    }



    /**
     * Reduces both ends of a two-element estimate range by the discount and floors each at zero.
     * The array must have at least two elements.
     */
    private long[] getDiscountedFareEstimate(long[] fareEstimate, long discount)
    {
        long tmpFareEstimate0 = fareEstimate[0] - discount;
        long tmpFareEstimate1 = fareEstimate[1] - discount;

        tmpFareEstimate0 = tmpFareEstimate0 < 0 ? 0 : tmpFareEstimate0;
        tmpFareEstimate1 = tmpFareEstimate1 >= 0 ? tmpFareEstimate1 : 0;

        return new long[] {
                tmpFareEstimate0,
                tmpFareEstimate1
        };
    }

    /**
     * The single-fare version of the discount. It returns the fare minus the discount floored at
     * zero, so 30.0 with a discount of 50 gives 0.
     */
    private float getDiscountedFareEstimate(float feeTmp, long discount)
    {
        float tmpFare = feeTmp - discount;

        tmpFare = tmpFare < 0 ? 0 : tmpFare;

        return tmpFare < 0 ? 0 : tmpFare;
    }
}
