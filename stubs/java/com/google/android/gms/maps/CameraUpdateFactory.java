// Stand-in for Google Play services Maps (no Play services app here): builds camera changes.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate((current, w, h) ->
                new CameraPosition(latLng, current.zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate((current, w, h) ->
                new CameraPosition(latLng, Projection.clampZoom(zoom), current.tilt, current.bearing));
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate((current, w, h) -> new CameraPosition(cameraPosition.target,
                Projection.clampZoom(cameraPosition.zoom), cameraPosition.tilt, cameraPosition.bearing));
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate((current, w, h) ->
                new CameraPosition(current.target, Projection.clampZoom(zoom), current.tilt, current.bearing));
    }

    /**
     * The real update throws if the map has not been laid out yet. This stub instead fits the
     * bounds to the display size, or to 720 by 1280 px when there is no view.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate((current, w, h) -> fit(bounds, w, h, padding));
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width,
                                               final int height, final int padding) {
        return new CameraUpdate((current, w, h) -> fit(bounds, width, height, padding));
    }

    /** The centre of the bounds at the largest zoom at which they fit inside the padded area. */
    private static CameraPosition fit(LatLngBounds bounds, int width, int height, int padding) {
        double innerW = Math.max(1, width - 2 * padding);
        double innerH = Math.max(1, height - 2 * padding);
        double spanX = Projection.mercatorX(bounds.northeast.longitude) - Projection.mercatorX(bounds.southwest.longitude);
        if (spanX < 0) spanX += 1.0;
        double spanY = Projection.mercatorY(bounds.southwest.latitude) - Projection.mercatorY(bounds.northeast.latitude);
        double zoomX = spanX > 0 ? log2(innerW / (Projection.TILE_SIZE * spanX)) : Projection.MAX_ZOOM;
        double zoomY = spanY > 0 ? log2(innerH / (Projection.TILE_SIZE * spanY)) : Projection.MAX_ZOOM;
        float zoom = Projection.clampZoom((float) Math.min(zoomX, zoomY));
        return new CameraPosition(bounds.getCenter(), zoom, 0f, 0f);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
