// Stand-in for Google Play services Location (no Play services app here): which location providers are usable.
package com.google.android.gms.location;

import android.content.Intent;

public final class LocationSettingsStates {

    static final String EXTRA_GPS_USABLE = "com.google.android.gms.location.GPS_USABLE";
    static final String EXTRA_NETWORK_USABLE = "com.google.android.gms.location.NETWORK_LOCATION_USABLE";

    private final boolean gpsUsable;
    private final boolean networkLocationUsable;

    LocationSettingsStates(boolean gpsUsable, boolean networkLocationUsable) {
        this.gpsUsable = gpsUsable;
        this.networkLocationUsable = networkLocationUsable;
    }

    /** Reads the states a settings resolution put into its result intent; null without an intent. */
    public static LocationSettingsStates fromIntent(Intent intent) {
        if (intent == null) return null;
        return new LocationSettingsStates(intent.getBooleanExtra(EXTRA_GPS_USABLE, false),
                intent.getBooleanExtra(EXTRA_NETWORK_USABLE, false));
    }

    public boolean isGpsUsable() {
        return gpsUsable;
    }

    public boolean isNetworkLocationUsable() {
        return networkLocationUsable;
    }

    public boolean isLocationUsable() {
        return gpsUsable || networkLocationUsable;
    }
}
