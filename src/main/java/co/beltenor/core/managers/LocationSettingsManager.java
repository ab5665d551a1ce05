/*
 * Helpers for the device location setting. trackLocationSettings registers a receiver that reports
 * provider changes to a listener, isLocationEnabled reads the current setting directly, and check
 * builds a low-power LocationSettingsRequest. getInstance returns a fresh object on every call, so
 * instances share no state.
 */
package co.beltenor.core.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;

public class LocationSettingsManager {

    public static final String TAG = LocationSettingsManager.class.getName();

    private BroadcastReceiver broadcastReceiver;

    private LocationSettingsManager() {
    }

    public static LocationSettingsManager getInstance() {
        return new LocationSettingsManager();
    }

    /**
     * Registers on the given context and returns the receiver; the caller must unregister it
     * through the same context when tracking should stop.
     */
    public BroadcastReceiver trackLocationSettings(Context context, final LocationSettingsBroadcastListener listener) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                // Null or empty actions are ignored; otherwise the raw action string reaches the
                // listener, which may be null.
                if (action == null || action.isEmpty()) return;

                if (listener != null) listener.onLocationSettingsChange(action);

                switch (action) {
                    case LocationManager.PROVIDERS_CHANGED_ACTION:
                        break;
                }
            }
        };
        context.registerReceiver(receiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        return receiver;

    }

    public static void check(Context context, @Nullable final LocationSettingsEventsListener listener) {
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
        // Intervals are in milliseconds: 30 s between updates and 5 s at the fastest.
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest).setAlwaysShow(true);
    }

    /**
     * On KitKat and later this reads LOCATION_MODE, where any mode other than off counts as
     * enabled, and a missing setting gives false. Older versions read the allowed-providers list,
     * where a null or empty string means no provider is enabled.
     */
    public static boolean isLocationEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                return locationMode != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }

        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    interface LocationSettingsEventsListener {
        void onException(LocationSettingsStatusCodes exceptionCode, LocationSettingsStates states);

        void onSuccess(LocationSettingsStates states);
    }

    /**
     * Receives the raw broadcast action, never null or empty, since such intents are dropped
     * before the call.
     */
    public interface LocationSettingsBroadcastListener {
        void onLocationSettingsChange(@NonNull String action);
    }
}
