/*
 * Lets a passenger choose a place on a map and hands it back to the calling activity as a
 * TripPoint under the extra "loc" with RESULT_OK. Once the Google API client connects, the map is
 * requested asynchronously. Moving the camera disables the pin button and starts a geocoding
 * service, whose callback fills myLocation. Two seconds after the camera settles, a server lookup
 * also sets myLocation and the shown address, and the button is re-enabled. After the map loads,
 * nearby spots are fetched and drawn as markers; tapping one records it as pinnedSpot, so the
 * spot's title becomes the result's name. If location settings change while the screen is resumed,
 * a dialog appears and the screen is left.
 */
package co.beltenor.gleek.passenger.activities;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.beltenor.core.engine.BeltenorService;
import co.beltenor.core.engine.models.Spot;
import co.beltenor.core.engine.models.TripPoint;
import co.beltenor.core.managers.LocationSettingsManager;
import co.beltenor.core.ui.components.DialogType;
import co.beltenor.core.utils.OneShotTimer;
import co.beltenor.gleek.passenger.R;
import co.beltenor.gleek.passenger.di.component.ActivityComponent;
import co.beltenor.gleek.passenger.listeners.AddressQueryReceiver;
import co.beltenor.gleek.passenger.listeners.AddressReceiverCallback;
import co.beltenor.gleek.passenger.service.GeocodeAddressIntentService;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The activity registers itself as several map and client listeners, but onMapReady then installs
 * its own camera-move and camera-idle listeners. From then on, the onCameraMove and onCameraIdle
 * methods of this class only log or do nothing.
 */
public class PinLocationActivity extends BasePassengerActivity
        implements OnMapReadyCallback, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnMapLoadedCallback, GoogleMap.OnCameraIdleListener,
        GoogleMap.OnCameraChangeListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveCanceledListener, GoogleApiClient.ConnectionCallbacks,
        AddressReceiverCallback, GoogleMap.OnMarkerClickListener, LocationSettingsManager.LocationSettingsBroadcastListener {

    public static final String TAG = PinLocationActivity.class.getName();

    private GoogleMap mapView;
    private LatLng currentLatlng;
    /**
     * Marker options for the user's current position, rebuilt by DisplayCurrentLocation; they stay
     * null while currentLatlng is null.
     */
    private MarkerOptions currentLocationMarker;
    /**
     * Countdown started when the user drags the map; StopTimer cancels it and clears the field.
     */
    private CountDownTimer timer;
    /**
     * The delayed address lookup still pending, kept so that the next camera idle can remove it
     * before posting a new one.
     */
    private Runnable runnable;
    private GoogleApiClient googleApiClient;
    /**
     * Set when a camera move starts a geocode and cleared when the delayed lookup runs, so
     * onCameraMove does not start one service per frame.
     */
    private boolean fetchingAddress = false;
    @BindView(R.id.addressTextView)
    protected TextView addressTextView;
    @BindView(R.id.pin_cursor)
    protected ImageView pinCursorView;
    @BindView(R.id.pin_button)
    protected Button pinButtonView;
    @BindView(R.id.pin_address)
    protected ImageView pinAddress;
    @BindView(R.id.backButton)
    protected ImageView backButton;
    /**
     * The spot marker tapped last, set by onMarkerClick and cleared when a drag gesture starts; it
     * decides whether results take the spot's title.
     */
    private Marker pinnedSpot;
    /**
     * The location that will be returned; the geocoder callback, the server lookup and the pin
     * button write it, and pinLocation reads it.
     */
    private TripPoint myLocation;
    /**
     * Registered in onResume and unregistered in onPause, so those two calls must stay paired.
     */
    private BroadcastReceiver broadcastReceiver;
    double latitude;
    double longitude;

    @Override
    protected void injectDependencies(ActivityComponent activityComponent) {
        // Supplies the beltenorApiManager, googleApiClientManager and dialogBox fields used
        // throughout this activity.
        activityComponent.inject(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.v3_fragment_pin_location);
        // The dialog must be given its layout here before onLocationSettingsChange can show it.
        dialogBox.initialize(R.layout.dialog_custom, R.id.dialog_title, R.id.dialog_message, R.id.btn_positive, R.id.btn_negative);

        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The light status bar flag gives dark icons, so they stay visible on the white bar;
            // it needs API 23.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.white));
        }

        // Binding has to follow setContentView so the annotated views exist, and must come before
        // the pin and button views are used below.
        ButterKnife.bind(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Add the Up button
            actionBar.setDisplayHomeAsUpEnabled(true);

            // Because the action bar is hidden, navigation goes through the custom back button.
            actionBar.hide();
        }
        Intent intent = getIntent();
        if (intent != null) {
            String title = intent.getStringExtra(Intent.EXTRA_TITLE);

            // For example, a title extra of "Pickup" gives the title "Pin Pickup".
            setTitle(String.format(Locale.getDefault(), "Pin %s", title));

            // A missing fromPickup extra falls back to false and so shows the dropoff pin icon.
            boolean fromPickup = intent.getBooleanExtra("fromPickup", false);
            pinCursorView.setImageResource(fromPickup ? R.drawable.v3_icon_pickup_pin : R.drawable.v3_icon_dropoff_pin);
            pinAddress.setImageResource(fromPickup ? R.drawable.v3_icon_pickup_pin : R.drawable.v3_icon_dropoff_pin);
        }

        // Connecting is asynchronous; onConnected, registered here, is what starts loading the
        // map.
        googleApiClient = googleApiClientManager.getGoogleApiClient();
        if (null != googleApiClient) {
            googleApiClientManager.connect();
            googleApiClient.registerConnectionCallbacks(this);
        }
        // The floating pin cursor stays hidden until displayLocationPin positions it after the map
        // loads.
        pinCursorView.setVisibility(View.GONE);

        pinButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With a tapped spot, the result is built straight from the marker: its title as
                // the name, its position as the coordinates, and the subadminarea of the last
                // looked-up location, or an empty string if there is none.
                if (pinnedSpot != null) {
                    StopTimer();
                    String title = pinnedSpot.getTitle();

                    TripPoint tripPoint = new TripPoint(
                            title,
                            "",
                            pinnedSpot.getPosition(),
                            myLocation != null? myLocation.getSubadminarea(): "");

                    // Called on the UI thread, runOnUiThread inside onAddressFiltered runs at
                    // once, so myLocation already holds this point when pinLocation sends it back.
                    onAddressFiltered(tripPoint);
                    pinLocation();

                }else{
                    // Without a spot, whatever lookup last set myLocation is returned; if none has
                    // done so yet, the tap does nothing.
                    pinLocation();
                }


            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its custom fonts to inflated views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered again on every resume, so a location settings change while the screen is
        // visible reaches onLocationSettingsChange.
        broadcastReceiver = LocationSettingsManager.getInstance().trackLocationSettings(this, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        googleApiClientManager.connect();
    }


    @Override
    protected void onStop() {
        super.onStop();
        googleApiClientManager.disconnect();
        if (null != googleApiClient) {
            googleApiClient.unregisterConnectionCallbacks(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up behaves like the back button; the super call still runs afterwards.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map fragment must exist in the layout; the map itself arrives later in onMapReady.
        mapFragment.getMapAsync(this);

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // initMap runs first, so mapView and the base listeners exist even when the permission
        // check below returns early.
        initMap(googleMap);

        // Without any location permission the camera listeners are not set up either
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            return;
        }
        // The fused provider's last fix may be null; in that case the camera stays put until
        // onMapLoaded centres it.
        Location lastKnownLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        if (lastKnownLocation != null) {
            currentLatlng = new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
            DisplayCurrentLocation();
            mapView.addMarker(currentLocationMarker);
            // Zoom 16.5 matches the level that centerMapToDefault passes to centerMap.
            mapView.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatlng, 16.5f));
        }
        try {
            // Customise the styling of the base map using a JSON object defined
            // in a raw resource file.
            boolean success = mapView.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                            this, R.raw.map_light));

            if (!success) {
                Log.e("MAP", "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Log.e("MAP", "Can't find style. Error: ", e);
        }

        // Replaces the activity itself, which initMap set as the camera-move listener; while the
        // camera moves, the flag makes only the first frame start a geocode.
        mapView.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                Log.d(TAG, "onCameraMove: ");
                if (!fetchingAddress) {
                    SetFechingAddress();
                }
            }
        });

        // Created on the main thread, so the delayed runnable runs there and may update views.
        final Handler handler = new Handler();

        mapView.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // Debounce: each idle cancels the lookup still waiting from an earlier idle, so
                // idles at 0 s and 1.5 s give a single request at 3.5 s.
                handler.removeCallbacks(runnable);
                runnable = new Runnable() {
                    // Request body filled with the camera target's lat and lng at the moment the
                    // runnable runs.
                    JSONObject currentLocation = new JSONObject();

                    public void run() {

                        try {
                            currentLocation.put("lat", mapView.getCameraPosition().target.latitude);
                            currentLocation.put("lng", mapView.getCameraPosition().target.longitude);

                            BeltenorService service = beltenorApiManager.getService();
                            Call<List<TripPoint>> call = service.getLocation(currentLocation);

                            call.enqueue(new Callback<List<TripPoint>>() {
                                @Override
                                public void onResponse(Call<List<TripPoint>> call, Response<List<TripPoint>> response) {

                                    List<TripPoint> tripPointList = response.body();

                                    // Short-circuiting keeps body() from being read on an
                                    // unsuccessful response, where Retrofit returns null.
                                    if (response.isSuccessful() && response.body().size() > 0) {

                                        // Only the first returned point is used: key is below 1
                                        // for it alone, so later entries are skipped.
                                        int key = 0;
                                        for (TripPoint tripPoint : tripPointList) {
                                            if (key < 1) {
                                                addressTextView.setText(tripPoint.getName());
                                                Log.e(TAG, "onResponse: " + tripPoint.getCoordinates());
                                                myLocation = tripPoint;
                                            }
                                            key++;
                                        }
                                    } else {
                                        Log.e(TAG, "onResponse: Response Failed");
                                    }
                                }

                                @Override
                                public void onFailure(Call<List<TripPoint>> call, Throwable t) {
                                    Log.e(TAG, "onResponse: No Location Found");
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // These lines run as soon as the request is queued, not when it answers,
                        // so the button becomes usable again about two seconds after the camera
                        // settles, even if the lookup fails.
                        fetchingAddress = false;
                        pinButtonView.setClickable(true);
                        pinButtonView.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_round_confirm));

                    }
                };
                handler.postDelayed(runnable, 2000);

                // Starts a geocode for the settled position and keeps the button disabled during
                // the two seconds before the runnable runs.
                SetFechingAddress();
            }
        });
    }


    /**
     * Disables and greys the pin button, then asks GeocodeAddressIntentService to look up the
     * camera target; the answer returns through onAddressFiltered or onFilterFailure. It reads
     * mapView, so it may only run after initMap.
     */
    public void SetFechingAddress() {
        fetchingAddress = true;
        pinButtonView.setClickable(false);
        // setBackground needs API 16; older versions use the deprecated setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            pinButtonView.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_round_grey_dark));
        }else{
            pinButtonView.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_round_grey_dark));
        }

        LatLng latlng = mapView.getCameraPosition().target;

        Intent intent = new Intent(getApplicationContext(), GeocodeAddressIntentService.class);
        AddressQueryReceiver resultReceiver = new AddressQueryReceiver(null);
        resultReceiver.setAddressReceiverCallback(this);

        int fetchType = 2;

        // These keys must match exactly the names the geocoding service reads.
        intent.putExtra("com.sample.foo.simplelocationapp.RECEIVER", resultReceiver);
        intent.putExtra("com.sample.foo.simplelocationapp.FETCH_TYPE_EXTRA", fetchType);
        intent.putExtra("com.sample.foo.simplelocationapp.LOCATION_LATITUDE_DATA_EXTRA", latlng.latitude);
        intent.putExtra("com.sample.foo.simplelocationapp.LOCATION_LONGITUDE_DATA_EXTRA", latlng.longitude);

        startService(intent);

    }

    @Override
    public void onMapLoaded() {
        // Centres on the last known location, or on the default location from resources if there
        // is none, before positioning the pin cursor over it.
        centerMapToDefault(true);
        displayLocationPin();

        // After a 500 ms delay this enables dragging, which initMap disabled, and searches for
        // spots; without a current location both steps are skipped.
        new OneShotTimer(500) {
            @Override
            public void onDone() {
                double longitude, latitude;

                if (currentLatlng == null) return;

                mapView.getUiSettings().setScrollGesturesEnabled(true);

                longitude = currentLatlng.longitude;
                latitude = currentLatlng.latitude;

                //Show Spots
                BeltenorService service = beltenorApiManager.getService();
                // The resource distance is divided by 1000 in integer arithmetic, so 5000 becomes
                // 5, 1500 becomes 1, and anything under 1000 sends 0.
                Call<List<Spot>> call = service.findSpots(longitude, latitude, getResources().getInteger(R.integer.max_search_distance) / 1000);

                call.enqueue(new Callback<List<Spot>>() {
                    @Override
                    public void onResponse(Call<List<Spot>> call, Response<List<Spot>> response) {
                        if (response.isSuccessful()) {
                            for (Spot spot : response.body()) {
                                Spot.SpotBody spotBody = spot.getObj();

                                // Coordinates are stored longitude first, so index 1 is the
                                // latitude and index 0 the longitude.
                                double[] coordinates = spotBody.getLocation().getCoordinates();
                                LatLng latLng = new LatLng(coordinates[1], coordinates[0]);

                                MarkerOptions spotMarker = new MarkerOptions();
                                // Centre anchoring puts the icon's middle on the spot; the title
                                // is shown on tap and later supplies the result name through
                                // pinnedSpot.
                                spotMarker.position(latLng)
                                        .anchor(0.5f, 0.5f)
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.v3_spots_icon))
                                        .title(spotBody.getName());

                                mapView.addMarker(spotMarker);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Spot>> call, Throwable t) {
                    }
                });
            }
        }.start();


    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true below consumes the tap and skips the map's default handling, so
        // showInfoWindow and animateCamera do that work here.
        StopTimer();
        marker.showInfoWindow();
        pinnedSpot = marker;
        // This animation starts with a developer-animation reason, which makes onCameraMoveStarted
        // begin a geocode; onAddressFiltered then names that result after this spot.
        mapView.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        return true;
    }

    @Override
    public void onAddressFiltered(final TripPoint tripPoint) {
        Log.d(TAG, "onCameraAddressFiltered: ");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The incoming point always becomes myLocation. With a spot pinned, its name
                // becomes the spot title and its address the title joined to the geocoded address,
                // for example "Spot A, Main Street".
                myLocation = tripPoint;
                if (pinnedSpot != null) {
                    myLocation.setAddress(pinnedSpot.getTitle() + ", " + tripPoint.getAddress());
                    myLocation.setName(pinnedSpot.getTitle());

                    addressTextView.setText(myLocation.getName());

                    // A pinned spot re-enables the button at once instead of waiting for the
                    // delayed server lookup.
                    pinButtonView.setClickable(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        pinButtonView.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_round_confirm));
                    }else{
                        pinButtonView.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_round_confirm));
                    }

                }else{
                    latitude = tripPoint.getCoordinates().latitude;
                    longitude = tripPoint.getCoordinates().longitude;

                }


            }
        });
    }

    @Override
    public void onFilterFailure() {
        Log.d(TAG, "onFilterFailure: ");
        // Only a toast is shown; the pin button's state is left to the delayed lookup.
        Toast.makeText(this, "Failed to get location, please try again.", Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onLocationSettingsChange(String action) {
        // Posted to the UI thread because the dialog touches views; confirming dismisses it and
        // leaves the screen without setting a result.
        runOnUiThread(new Runnable() {
            public void run() {
                dialogBox.showDialog(DialogType.OK, R.string.error, R.string.location_off, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int id) {
                        dialogInterface.dismiss();
                        onBackPressed();
                    }
                });
            }
        });
    }


    /**
     * Returns myLocation to the caller and closes the screen; when no lookup has produced a
     * location yet, nothing happens.
     */
    private void pinLocation() {
        StopTimer();
        if (null != myLocation) {
            Intent data = new Intent();
            data.putExtra("loc", myLocation);
            setResult(Activity.RESULT_OK, data);
            onBackPressed();
        }
    }

    protected void centerMapToDefault(boolean animate) {
        // The array's first two entries are parsed as latitude and then longitude.
        String[] loc = getResources().getStringArray(R.array.default_location);
        LatLng defaultLatLng = new LatLng(
                Float.parseFloat(loc[0]),
                Float.parseFloat(loc[1]));

        LatLng lastLocation = googleApiClientManager.getLastLocation();
        LatLng latLng = lastLocation;
        if (latLng == null) {
            latLng = defaultLatLng;
        }

        // currentLatlng takes the real last location even when it is null, so without a fix no
        // user marker is built while the camera still centres on the default.
        currentLatlng = lastLocation;
        DisplayCurrentLocation();
        centerMap(latLng, 16.5f, animate);

    }
    public void DisplayCurrentLocation()
    {
        if(currentLocationMarker!=null){
            currentLocationMarker= null;
        }

        // Without a position the options stay null, which displayLocationPin checks before using
        // them.
        if (currentLatlng != null) {
            try {

                currentLocationMarker = new MarkerOptions()
                        .position(currentLatlng)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_spot_user))
                        .anchor(0.5f,0.5f);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }
    protected void centerMap(LatLng latLng, float zoom, boolean animate) {
        // Before onMapReady has stored the map, this does nothing.
        if (mapView == null) return;

        if (animate) {
            mapView.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
        } else {
            mapView.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
        }
    }

    protected void displayLocationPin() {
        Point pinLocation;
        // The projection converts a map position to screen pixels, so the result depends on where
        // the camera is at the moment of the call.
        Projection projection = mapView.getProjection();
        if (currentLocationMarker != null)
            pinLocation = projection.toScreenLocation(currentLocationMarker.getPosition());
        else if (currentLatlng != null)
            pinLocation = projection.toScreenLocation(currentLatlng);
        else
            return;

        FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams) pinCursorView.getLayoutParams();
        // Offsets the cursor from the projected point by its size: for x 540, y 960 and a 90 by
        // 120 view, leftMargin is 540 - 30 = 510 and topMargin is 960 - 100 = 860.
        layoutParams.leftMargin = pinLocation.x - layoutParams.width / 3;
        layoutParams.topMargin = pinLocation.y - (layoutParams.height - 20);
        pinCursorView.setLayoutParams(layoutParams);
        pinCursorView.setVisibility(View.VISIBLE);
    }

    public void CenterToDefaultTimer()
    {
        timer = new CountDownTimer( 1800, 10000 ) {
            public void onTick(long millisUntilFinished) {}
            public void onFinish() {
            }
        }.start();
    }
    public void StopTimer()
    {
        // A second call finds the field null and does nothing.
        if(timer !=null)
        {
            timer.cancel();
            timer =null;
        }
    }
    @Override
    public void onCameraMoveStarted(int reason) {
        // A user drag drops the pinned spot, so the result falls back to the looked-up address;
        // here only developer animations, such as the one after a marker tap, start a geocode.
        switch (reason) {
            case REASON_GESTURE:
                StopTimer();
                CenterToDefaultTimer();
                pinnedSpot = null;
                Log.d(TAG, "onCameraMoveStarted: REASON_GESTURE");
                break;
            case REASON_API_ANIMATION:
                StopTimer();
                Log.d(TAG, "onCameraMoveStarted: REASON_API_ANIMATION");
                break;
            case REASON_DEVELOPER_ANIMATION:
                Log.d(TAG, "onCameraMoveStarted: REASON_DEVELOPER_ANIMATION" + fetchingAddress);
                StopTimer();


                SetFechingAddress();

                break;
            default:
                break;
        }
    }

    /**
     * Stays the camera-move listener only when onMapReady returns early for lack of location
     * permission; otherwise the anonymous listener set there replaces it.
     */
    @Override
    public void onCameraMove() {
    }

    @Override
    public void onCameraMoveCanceled() {
        Log.d(TAG, "onCameraMoveCanceled: ");
    }

    @Override
    public void onCameraIdle() {
        Log.d(TAG, "onCameraIdle: ");
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        Log.d(TAG, "onCameraChange: ");
    }

    /**
     * Stores the map and wires up this activity's listeners; scrolling starts disabled and
     * onMapLoaded enables it once a current location exists.
     */
    public void initMap(GoogleMap googleMap) {
        mapView = googleMap;
        mapView.setBuildingsEnabled(true);
        mapView.setOnCameraChangeListener(this);
        mapView.setOnMapLoadedCallback(this);
        mapView.setOnMarkerClickListener(this);
        mapView.setOnCameraMoveListener(this);
        mapView.getUiSettings().setScrollGesturesEnabled(false);
        mapView.getUiSettings().setMapToolbarEnabled(false);
        mapView.setOnCameraMoveStartedListener(this);
        mapView.setOnCameraMoveCanceledListener(this);
    }

}
