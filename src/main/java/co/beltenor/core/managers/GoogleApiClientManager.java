/*
 * Manages one GoogleApiClient with the Places and location APIs and also serves as a map
 * LocationSource. After connect() succeeds, onConnected requests fused location updates. Each fix
 * then goes through locationCallback, which posts a LocationUpdate on AppBus and passes the
 * Location to the map listener stored by activate, if there is one. The listener field is the
 * state shared by the map side and the location side: activate sets it, and deactivate or a
 * suspended connection clears it. Updates need a connected client, so a start request made before
 * the connection completes has no effect until onConnected runs.
 */
package co.beltenor.core.managers;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.beltenor.core.di.scope.ApplicationScope;
import co.beltenor.gleek.core.R;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.model.LatLng;

import javax.inject.Inject;

@ApplicationScope
public class GoogleApiClientManager implements
        GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks,
        LocationSource,
        LocationListener {

    public static final String TAG = GoogleApiClientManager.class.getName();
    /**
     * Read at each delivery rather than captured, so setting or clearing it takes effect for the
     * next fix without requesting updates again.
     */
    private LocationSource.OnLocationChangedListener onLocationChangedListener;
    private GoogleApiClient googleApiClient;
    private Context context;
    private LocationCallback locationCallback;
    /**
     * Stays null until setLocationRequest is called or the first startLocationUpdates builds a
     * default, which is then reused.
     */
    private LocationRequest locationRequest;

    @Inject
    public GoogleApiClientManager(Context context) {
        // The field is still null at construction, so this block always runs and registers this
        // instance for both connection success and failure.
        if (googleApiClient == null) {
            googleApiClient = clientBuilder(context)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            this.context = context;
            this.locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    super.onLocationResult(locationResult);
                    // Any exception, including one from a null last location, is printed and
                    // dropped so that one bad result does not end the callback.
                    try {
                        AppBus.getInstance().post(
                                new LocationUpdate(toLatLng(locationResult.getLastLocation()),
                                        locationResult.getLastLocation().getSpeed(),
                                        locationResult.getLastLocation().getBearing()));
                        if (onLocationChangedListener != null)
                            onLocationChangedListener.onLocationChanged(locationResult.getLastLocation());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }
    }

    /**
     * Static so other code can build a client with the same API set and attach its own callbacks
     * before build().
     */
    public static GoogleApiClient.Builder clientBuilder(Context context) {
        return new GoogleApiClient.Builder(context)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .addApi(LocationServices.API);
    }

    public GoogleApiClient getGoogleApiClient(){
        return this.googleApiClient;
    }

    /**
     * Connecting is asynchronous; the result arrives later through onConnected or
     * onConnectionFailed.
     */
    public void connect() {
        if (googleApiClient != null && !googleApiClient.isConnected()) {
            googleApiClient.connect();
        }
    }

    public void disconnect() {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            stopLocationUpdates();
            googleApiClient.disconnect();
        }
    }

    /**
     * Returns null when the client is not connected, when no fix is cached, or when location
     * permission is missing and the SecurityException is swallowed.
     */
    public LatLng getLastLocation() {
        try {
            if (googleApiClient.isConnected()) {
                Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                if (location != null) {
                    return new LatLng(location.getLatitude(), location.getLongitude());
                }
            }
        } catch (SecurityException e) {
        }
        return null;
    }

    /**
     * Replaces the request used by the next startLocationUpdates call; a request already running
     * is not changed here.
     */
    public void setLocationRequest(LocationRequest locationRequest) {
        this.locationRequest = locationRequest;
    }

    public void startLocationUpdates(LocationSource.OnLocationChangedListener listener) {
        try {
            if (!googleApiClient.isConnected()) return;
            // The default request is derived from the location_update_interval resource with
            // integer division: if the resource were 10000 ms, the interval would be 5000 ms and
            // the fastest interval 2500 ms.
            if (locationRequest == null) {
                locationRequest = LocationRequest.create()
                        .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                        .setInterval(context.getResources().getInteger(R.integer.location_update_interval) / 2)
                        .setFastestInterval(context.getResources().getInteger(R.integer.location_update_interval) / 4);
            }
            // Fixes go to locationCallback, not to the listener argument; the callback reads the
            // onLocationChangedListener field when each fix arrives.
            LocationServices.getFusedLocationProviderClient(context).requestLocationUpdates(locationRequest, locationCallback, null);
        } catch (SecurityException e) {
            e.printStackTrace();
        }

    }

    public void stopLocationUpdates() {
    }

    public boolean isConnected() {
        return googleApiClient.isConnected();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.e(GoogleApiClientCallbacks.class.getName(), connectionResult.toString());
    }

    @Override
    public void onConnectionSuspended(int i) {
        // A suspended connection clears the map listener through deactivate; any later fixes still
        // reach AppBus.
        deactivate();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // On every connection, starts the updates. The fused callback posts each fix as a
        // LocationUpdate and forwards it to the map's listener, if one is active.
        startLocationUpdates(onLocationChangedListener);
    }

    /**
     * Handles fixes delivered through the LocationListener interface the same way as
     * locationCallback: post to AppBus, then forward to the map listener if one is set.
     */
    @Override
    public void onLocationChanged(Location location) {
        try {
            AppBus.getInstance().post(new LocationUpdate(toLatLng(location), location.getSpeed(), location.getBearing()));
            if (onLocationChangedListener != null)
                onLocationChangedListener.onLocationChanged(location);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void activate(@NonNull OnLocationChangedListener onLocationChangedListener) {
        // The listener is stored before starting so the first fix can reach it; if the client is
        // not yet connected, onConnected starts the updates later.
        this.onLocationChangedListener = onLocationChangedListener;
        startLocationUpdates(onLocationChangedListener);
    }

    @Override
    public void deactivate() {
        this.onLocationChangedListener = null;
        stopLocationUpdates();
    }

    /**
     * Keeps only latitude and longitude; speed and bearing are passed separately into
     * LocationUpdate.
     */
    public static LatLng toLatLng(@NonNull Location location) {
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    public interface GoogleApiClientCallbacks {
        void onLocationChange(LatLng latLng);

        void onConnected(@Nullable Bundle bundle);

        void onConnectionSuspended(int cause);

        void onConnectionFailed(@NonNull ConnectionResult connectionResult);
    }

    /**
     * Event posted on AppBus for each fix; as a non-static inner class, each instance holds a
     * reference to the manager.
     */
    public class LocationUpdate {
        private LatLng location;
        private double speed;
        private double bearing;

        /**
         * Leaves speed and bearing at 0.
         */
        public LocationUpdate(LatLng location) {
            this.location = location;
        }

        public LocationUpdate(LatLng location, double speed, double bearing) {
            this.location = location;
            this.speed = speed;
            this.bearing = bearing;
        }

        public LatLng getLocation() {
            return location;
        }

        public void setLocation(LatLng location) {
            this.location = location;
        }

        public double getSpeed() {
            return speed;
        }

        public void setSpeed(double speed) {
            this.speed = speed;
        }

        public double getBearing() {
            return bearing;
        }

        public void setBearing(double bearing) {
            this.bearing = bearing;
        }
    }
}
