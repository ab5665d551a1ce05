// Stand-in for Google Play services Location (no Play services app here): receives single locations.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
