// Stand-in for Google Play services Maps (no Play services app here): the app only names this type.
package com.google.android.gms.maps.model;

public final class Circle {

    private Circle() {
    }
}
