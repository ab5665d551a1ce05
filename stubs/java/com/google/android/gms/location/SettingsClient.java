// Stand-in for Google Play services Location (no Play services app here): checks Android's location providers.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {

    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    /** Always completes successfully; the states say whether the GPS and network providers are enabled. */
    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = false;
        boolean network = false;
        if (manager != null) {
            gps = manager.getAllProviders().contains(LocationManager.GPS_PROVIDER)
                    && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            network = manager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)
                    && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        return Tasks.forResult(new LocationSettingsResponse(new LocationSettingsStates(gps, network)));
    }
}
