/*
 * Abstract map fragment that greys the map out under a message while device location is off, and
 * keeps the user, pickup, drop-off and spot markers drawn on it. On create it asks the location
 * settings service whether GPS is usable, then clears the overlay, blurs the map, or opens the
 * system dialog whose answer returns through onActivityResult. onResume and provider changes
 * repeat that blur-or-clear choice. Each marker move replaces the earlier marker of that kind,
 * onCameraChange shows spot markers only near the camera target when zoomed in, and subclasses get
 * route helpers.
 */
package co.beltenor.gleek.passenger.components;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import co.beltenor.core.engine.models.Spot;
import co.beltenor.core.managers.LocationSettingsManager;
import co.beltenor.gleek.passenger.R;

import com.directions.route.AbstractRouting;
import com.directions.route.Route;
import com.directions.route.Routing;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.wasabeef.blurry.Blurry;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class SpotsMapFragment extends InteractiveInfoWindowMapFragment {

    public static final String TAG = SpotsMapFragment.class.getName();

    private ArrayList<Circle> mCircle = new ArrayList<>();
    /**
     * Spot markers on the map. onCameraChange and hasSpotsPinned walk this list, and removeSpots
     * takes the markers off the map but leaves them in the list.
     */
    private ArrayList<Marker> spotMarkers = new ArrayList<>();
    /**
     * The location settings check started in onCreate. It stays null when no Google API client was
     * available.
     */
    private Task<LocationSettingsResponse> task;
    private Marker pickupMarker;
    private Marker userMarker;
    private Marker dropoffMarker;
    private Marker bookpickupMarker;

    /**
     * Request code that ties the system location dialog opened in onCreate to the matching branch
     * of onActivityResult.
     */
    static final int REQUEST_CHECK_LOC_SETTINGS = 199;
    /**
     * Tag set on each blur overlay so blurMap can find and replace one it added earlier.
     */
    static final String ERROR_VIEW_BLUR = "ERROR_VIEW_BLUR";
    private Marker bookpinnedMarker;
    /**
     * Being static, it counts createRouter calls across every instance of every subclass for as
     * long as the class stays loaded.
     */
    private static int count = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a Google API client no settings check runs, and the overlay then depends only on
        // onResume and provider changes.
        if(googleApiClientManager.getGoogleApiClient() != null){
            // Initialize location setting request
            SettingsClient settingsClient = LocationServices.getSettingsClient(getContext());
            task = settingsClient.checkLocationSettings(buildLocationRequestSettings());
            // Initialize the gps detection handler
            task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
                @Override
                public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
                    try {
                        // getResult throws the ApiException when the check failed, which moves
                        // handling into the catch block, where it goes by status code.
                        LocationSettingsResponse result = task.getResult(ApiException.class);
                        // The listener can fire after the fragment has left its activity, so
                        // returning here avoids using an activity that is gone.
                        if ( (getActivity() == null) )
                                    return;
                        // The overlay change is posted to the main thread, since views may only be
                        // changed there.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(!result.getLocationSettingsStates().isGpsUsable())
                                    blurLocationOff();
                                else
                                    removeBlur();

                            }
                        });
                    } catch (ApiException ex) {
                        if (getActivity() == null)
                            return;
                        switch (ex.getStatusCode()) {
                            case CommonStatusCodes.SUCCESS:
                                // we are good !!!
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeBlur();
                                    }
                                });
                                break;
                            // The user can fix the settings in a system dialog. Its outcome
                            // arrives in onActivityResult under REQUEST_CHECK_LOC_SETTINGS, not
                            // here.
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                try {
                                    ResolvableApiException resolvable = (ResolvableApiException) ex;
                                    resolvable.startResolutionForResult(
                                            getActivity(), REQUEST_CHECK_LOC_SETTINGS);
                                } catch (IntentSender.SendIntentException e) {
                                    // Ignore the error.
                                }
                                break;
                            // On CANCELED the map is blurred and subclasses are told through
                            // onLocationSettingCancelled. Any status not listed here leaves the
                            // overlay as it is.
                            case CommonStatusCodes.CANCELED:
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        blurLocationOff();
                                    }
                                });
                                onLocationSettingCancelled();
                        }
                    }
                }
            });
        }
        // Keeps this fragment instance, marker fields included, across activity recreation such as
        // rotation.
        setRetainInstance(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the settings dialog result is handled, and only when the user accepted it. A
        // declined dialog leaves whatever overlay is showing.
        switch (requestCode) {
            case REQUEST_CHECK_LOC_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // The accepted dialog's intent carries the new settings states, so GPS is
                        // checked again rather than assumed to be on.
                        final LocationSettingsStates states = LocationSettingsStates.fromIntent(data);
                        if(!states.isGpsUsable())
                            blurLocationOff();
                        else
                            removeBlur();
                            break;
                }
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, because location may have been switched while the fragment was
        // paused.
        if(!LocationSettingsManager.isLocationEnabled(getContext()))
            blurLocationOff();
        else
            removeBlur();
    }

    public void setBookpinnedMarker(Marker pickupMarker){
        bookpinnedMarker = pickupMarker;
    }

    public Marker getBookpinnedMarker(){return bookpinnedMarker;}

    public void setBookpickupMarker(Marker dest){
        bookpickupMarker = dest;
    }

    public Marker getBookpickupMarker(){return bookpickupMarker;}


    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
    }

    @Override
    public void onMapLoaded() {
        super.onMapLoaded();
    }

    @Override protected void onLocationProviderChanged(boolean locationIsEnabled) {
        super.onLocationProviderChanged(locationIsEnabled);
        Log.d(TAG, "onLocationProviderChanged: Location provider changed");
        // The blur-or-clear choice is posted to the UI thread so views are changed only there.
        getActivity().runOnUiThread( new Runnable() {
            @Override
            public void run() {
                if(!locationIsEnabled)
                    blurLocationOff();
                else
                    removeBlur();
            }
        });

    }

    /**
     * Builds a low-power request with updates every 30000 ms and none faster than every 5000 ms.
     * The settings check asks whether the device can serve it.
     */
    protected LocationSettingsRequest buildLocationRequestSettings() {
        // Create the location request to start receiving updates
        LocationRequest mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
        mLocationRequest.setInterval(30 * 1000);
        mLocationRequest.setFastestInterval(5 * 1000);

        // Create location setting builder
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);
        builder.setAlwaysShow(true); // this will make the system settings location off message appear again and again

        return builder.build();
    }


    public ArrayList<Marker> getSpotMarkers() {
        return spotMarkers;
    }

    protected abstract void onSpotsAdded();

    private void loadSpots(){
        ValueAnimator polyAnimator = new ValueAnimator();

        if(spotMarkers != null && beltenorApiManager != null && getMapCenter() != null && beltenorApiManager.getService() != null)
            beltenorApiManager.getService().findSpots(getMapCenter().longitude, getMapCenter().latitude, 100000.0).enqueue(new Callback<List<Spot>>() {
                @Override
                public void onResponse(Call<List<Spot>> call, Response<List<Spot>> response) {
                    if(response.isSuccessful())
                       for(Spot spot: response.body()) {
                           Spot.SpotBody spotObj = spot.getObj();
                           double[] rawSpotPoint = spotObj.getLocation().getCoordinates();
                           Marker marker = plotSpotMarker(new LatLng(rawSpotPoint[1], rawSpotPoint[0]), spotObj.getName(), R.drawable.ic_spot, spot);
                           spotMarkers.add(marker);
                           onSpotsAdded();
                       }

                }

                @Override
                public void onFailure(Call<List<Spot>> call, Throwable t) {

                }
            });
    }

    public void removeSpots(){
        if(spotMarkers != null)
            for(Marker marker: spotMarkers)
                marker.remove();
    }

    /**
     * Uses exact LatLng equality, so a position that differs from a marker's in the last decimal
     * does not match. The loop scans the whole list and returns true if any marker matches, and
     * false for an empty list.
     */
    public boolean hasSpotsPinned(LatLng position){
        boolean ownIt = false;
        for(Marker marker: spotMarkers) {
            if (marker.getPosition().equals(position))
                ownIt = true;
        }
        return ownIt;
    }

    /**
     * Replaces the user marker, which the .5/.5 anchor centres on the position, so at most one
     * user marker exists at a time.
     */
    public void moveUserMarker(LatLng position){
        if(userMarker != null)
            userMarker.remove();

        userMarker = getMap().addMarker(plotMarker(position, R.drawable.ic_spot_user).anchor(.5f, .5f));
    }

    /**
     * Removes any earlier pickup marker first, so only one exists. This overload reads the pin
     * through the activity's resources, so it needs an attached activity.
     */
    public void movePickupMarker(LatLng position) {
        if(pickupMarker != null)
            pickupMarker.remove();

        pickupMarker = createTripMarker(position, BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.v3_icon_pickup_pin));
    }

    /**
     * Works like the overload above, but with a drawable resource chosen by the caller.
     */
    public void movePickupMarker(LatLng position, int rawResId) {
        if(pickupMarker != null)
            pickupMarker.remove();

        pickupMarker = createTripMarker(position, BitmapFactory.decodeResource(getContext().getResources(), rawResId));
    }

    /**
     * Drop-off version of movePickupMarker: the old marker is removed before the new one is added.
     */
    public void moveDropoffMarker(LatLng position) {
        if(dropoffMarker != null)
            dropoffMarker.remove();
        dropoffMarker = createTripMarker(position, BitmapFactory.decodeResource(getContext().getResources(), R.drawable.v3_icon_dropoff_pin));
    }

    public void moveDropoffMarker(LatLng position, int rawResId) {
        if(dropoffMarker != null)
            dropoffMarker.remove();
        dropoffMarker = createTripMarker(position, BitmapFactory.decodeResource(getContext().getResources(), rawResId));
    }


    private Marker createTripMarker(LatLng position, int rawResId){
        GoogleMap map = getMap();
        return map.addMarker(plotMarker(position, rawResId).anchor(.5f, 1f));
    }

    /**
     * The .5/.6 anchor puts the map position under the image point halfway across and 60% down
     * from its top.
     */
    private Marker createTripMarker(LatLng position, Bitmap bitMap){
        GoogleMap map = getMap();
        return map.addMarker(plotMarker(position, bitMap).anchor(.5f, .6f));
    }

    protected void blurLocationOff() {
        blurMap(R.drawable.loc_off, getString(R.string.message_location_off));
    }

    /**
     * Uses the app's label resource when labelRes is non-zero, and otherwise the plain label text,
     * to build the thank-you message.
     */
    protected void blurNotAvailable(){
        ApplicationInfo applicationInfo = getActivity().getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        String applicationName = stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : getActivity().getString(stringId);
        blurMap(R.drawable.loc_unavailable, String.format("Thank you for using %s!",
                applicationName));
    }


    /**
     * Does nothing without a map. The snapshot is taken asynchronously, so the overlay appears
     * only once the callback runs.
     */
    private void blurMap(final int rawDrawableId, final String message){
        if(getMap() == null)
            return;

        getMap().snapshot(new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap snapshot) {
                // The overlay holds an icon, a message and an image view that receives the blurred
                // snapshot.
                View errorView = getLayoutInflater().inflate(R.layout.component_error_blurrable, null, true);
                ImageView errorIcon = errorView.findViewById(R.id.blurred_error_icon);
                TextView errorMessage = errorView.findViewById(R.id.blurred_error_message);
                ImageView blurredView = errorView.findViewById(R.id.blur_view);
                errorView.setTag(ERROR_VIEW_BLUR);

                errorIcon.setImageResource(rawDrawableId);
                errorMessage.setText(message);

                // Blur radius 15 with sampling 2, so Blurry shrinks the snapshot by half before
                // blurring, then tints it with the light gray color.
                int radius = 15;
                int sampling = 2;
                int colorFilter = ContextCompat.getColor(getContext(), R.color.gray_lighter);

                // blur image
                Blurry.with(getContext())
                        .radius(radius)
                        .sampling(sampling)
                        .color(colorFilter)
                        .from(snapshot)
                        .into(blurredView);

                FrameLayout rootView = (FrameLayout) getView();

                if (rootView != null) {
                    // Added as the last child, so it draws above the map. Any existing overlay is
                    // replaced, so at most one is shown.
                    View oldErrorView = rootView.findViewWithTag(ERROR_VIEW_BLUR);
                    if (oldErrorView != null)
                        rootView.removeView(oldErrorView);
                    rootView.addView(errorView, rootView.getChildCount());
                    // While the overlay shows, the location header stops taking clicks, and
                    // removeBlur turns clicks back on.
                    CardView locationHeader = (CardView) rootView.findViewById(R.id.location_header);

                    if (locationHeader != null) {
                        locationHeader.setClickable(false);
                    }
                }
            }
        });
    }

    /**
     * Returns with no effect when the fragment has no view. When no view carries the
     * error_container id, only the header's clickability changes.
     */
    public void removeBlur() {
        FrameLayout rootView = (FrameLayout) getView();

        if (rootView == null)
            return;

        CardView locationHeader = (CardView) rootView.findViewById(R.id.location_header);
        if(locationHeader != null)
            locationHeader.setClickable(true);

        final View errorContainer = rootView.findViewById(R.id.error_container);
        if (errorContainer != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    errorContainer.setVisibility(View.GONE);
                    // removeViewInLayout drops the child without requesting a new layout pass.
                    rootView.removeViewInLayout(errorContainer);
                }
            });

        }
    }

    /**
     * Hook that subclasses may override. It runs after the map is blurred for a CANCELED settings
     * check.
     */
    protected void onLocationSettingCancelled() { }


    /**
     * A linear scan keeps the route with the smallest distance value. Ties keep the earlier route,
     * and an empty list throws from get(0). For distances 5200, 4800 and 4800, the second route is
     * returned.
     */
    protected Route getShortestRoute(ArrayList<Route> routes) {
        Route route = routes.get(0);
        for(Route currentRoute: routes)
            if(currentRoute.getDistanceValue() < route.getDistanceValue())
                route = currentRoute;

       return route;
    }

    protected Routing.Builder createRouter(List<LatLng> waypoints){
        // The log shows the count before this call, so the first call logs 0.
        Log.d("SpotCalls", "createRouter: API CALLS: " + String.valueOf(count));
        count++;
        // The builder asks for a single driving route that avoids ferries and passes through the
        // waypoints in their given order.
        return new Routing.Builder()
                .alternativeRoutes(false)
                .key(getString(R.string.google_maps_key))
                .travelMode(AbstractRouting.TravelMode.DRIVING)
                .avoid(AbstractRouting.AvoidKind.FERRIES)
                .waypoints(waypoints);
    }

    /**
     * Varargs form that wraps the points in a fixed-size list and passes them to the list
     * overload.
     */
    protected Routing.Builder createRouter(LatLng... waypoints){
        return createRouter(Arrays.asList(waypoints));
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        super.onCameraChange(cameraPosition);

        // Location.distanceBetween writes the distance in metres into distance[0], and the array
        // has room for the bearings it may also fill. A spot shows only if it is under 400 m from
        // the camera target and zoom is at least 14, so a spot 250 m away is hidden at zoom 13.5
        // and shown at zoom 15.
        for(Marker spotMarker: spotMarkers) {
            float[] distance = new float[3];
            Location.distanceBetween(cameraPosition.target.latitude, cameraPosition.target.longitude, spotMarker.getPosition().latitude, spotMarker.getPosition().longitude, distance);
            if (distance[0] < 400) {
                spotMarker.setVisible(cameraPosition.zoom >= 14);
            } else {
                spotMarker.setVisible(false);
            }
        }
    }


}
