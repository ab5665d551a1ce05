// Stand-in for Google Play services Maps (no Play services app here): a map model that keeps markers,
// polylines and the camera, and calls the listeners the app sets while its map fragment is added and its view alive.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    private static final int DEFAULT_WIDTH = 720;
    private static final int DEFAULT_HEIGHT = 1280;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SupportMapFragment owner;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), Projection.MIN_ZOOM, 0f, 0f);

    private boolean trafficEnabled;
    private boolean buildingsEnabled = true;
    private boolean myLocationEnabled;
    private MapStyleOptions mapStyle;
    private LocationSource locationSource;
    private boolean locationSourceActive;
    private Location myLocation;

    private OnMapLoadedCallback onMapLoadedCallback;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMarkerDragListener onMarkerDragListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMyLocationButtonClickListener onMyLocationButtonClickListener;
    private OnCameraChangeListener onCameraChangeListener;
    private OnCameraMoveStartedListener onCameraMoveStartedListener;
    private OnCameraMoveListener onCameraMoveListener;
    private OnCameraMoveCanceledListener onCameraMoveCanceledListener;
    private OnCameraIdleListener onCameraIdleListener;

    /** Made by the stand-in SupportMapFragment, whose plain view gives the map its size. */
    GoogleMap(SupportMapFragment owner) {
        this.owner = owner;
    }

    private View view() {
        return owner.getView();
    }

    private int width() {
        View view = view();
        if (view != null && view.getWidth() > 0) return view.getWidth();
        if (view != null) return view.getResources().getDisplayMetrics().widthPixels;
        return DEFAULT_WIDTH;
    }

    private int height() {
        View view = view();
        if (view != null && view.getHeight() > 0) return view.getHeight();
        if (view != null) return view.getResources().getDisplayMetrics().heightPixels;
        return DEFAULT_HEIGHT;
    }

    // ---- markers and shapes ----

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    public void clear() {
        for (Marker marker : new ArrayList<>(markers)) marker.remove();
        polylines.clear();
    }

    // ---- camera ----

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        applyCamera(update);
    }

    /**
     * Unlike the real map, which moves the camera over time, the stub sets the new position at
     * once and posts one round of move-started, move, change and idle calls, so move-canceled is
     * never called.
     */
    public void animateCamera(CameraUpdate update) {
        applyCamera(update);
    }

    /**
     * onFinish is posted after the position is set; this stub never calls onCancel.
     */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        applyCamera(update);
        if (callback != null) handler.post(() -> {
            if (owner.isAlive()) callback.onFinish();
        });
    }

    public void stopAnimation() {
        // Camera changes are applied at once, so there is never an animation to stop.
    }

    private void applyCamera(CameraUpdate update) {
        cameraPosition = update.change.apply(cameraPosition, width(), height());
        final CameraPosition position = cameraPosition;
        handler.post(() -> {
            if (!owner.isAlive()) return;
            if (onCameraMoveStartedListener != null) {
                onCameraMoveStartedListener.onCameraMoveStarted(
                        OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
            }
            if (onCameraMoveListener != null) onCameraMoveListener.onCameraMove();
            if (onCameraChangeListener != null) onCameraChangeListener.onCameraChange(position);
            if (onCameraIdleListener != null) onCameraIdleListener.onCameraIdle();
        });
    }

    public Projection getProjection() {
        return new Projection(cameraPosition, width(), height());
    }

    // ---- settings ----

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** False when the style is not a JSON array, as the real map reports an unparsable style. */
    public boolean setMapStyle(MapStyleOptions style) {
        if (style == null) {
            mapStyle = null;
            return true;
        }
        try {
            new JSONArray(style.getJson());
            mapStyle = style;
            return true;
        } catch (JSONException | NullPointerException e) {
            return false;
        }
    }

    /**
     * The stub only stores this flag and the buildings flag; it draws nothing for either.
     */
    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }

    public boolean isBuildingsEnabled() {
        return buildingsEnabled;
    }

    /** The my-location layer activates the location source (as the real map does) while enabled. */
    public void setMyLocationEnabled(boolean enabled) {
        // The real map throws SecurityException without location permission; the stub only stores
        // the flag and switches the location source.
        myLocationEnabled = enabled;
        updateLocationSource();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setLocationSource(LocationSource source) {
        if (locationSourceActive && locationSource != null) {
            locationSource.deactivate();
            locationSourceActive = false;
        }
        locationSource = source;
        updateLocationSource();
    }

    private void updateLocationSource() {
        if (locationSource == null) return;
        if (myLocationEnabled && !locationSourceActive) {
            locationSourceActive = true;
            locationSource.activate(location -> myLocation = location);
        } else if (!myLocationEnabled && locationSourceActive) {
            locationSourceActive = false;
            locationSource.deactivate();
        }
    }

    /**
     * With no LocationSource set, the stub has no fix and returns null; the real map uses its own
     * built-in location provider.
     */
    public Location getMyLocation() {
        return myLocation;
    }

    /** The picture is taken at the call, while the map's view is alive; a map whose view is gone takes none. */
    public void snapshot(final SnapshotReadyCallback callback) {
        if (!owner.isAlive()) return;
        // The real map captures its rendered tiles; the stub draws the fragment's own view into
        // the bitmap, or fills it light grey when there is no view.
        final Bitmap bitmap = Bitmap.createBitmap(width(), height(), Bitmap.Config.ARGB_8888);
        View view = view();
        if (view != null) {
            view.draw(new Canvas(bitmap));
        } else {
            bitmap.eraseColor(Color.LTGRAY);
        }
        handler.post(() -> callback.onSnapshotReady(bitmap));
    }

    // ---- listeners ----

    /** The stand-in map is drawn at once, so the callback is posted as soon as it is set. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        onMapLoadedCallback = callback;
        if (callback != null) {
            handler.post(() -> {
                if (onMapLoadedCallback == callback && owner.isAlive()) callback.onMapLoaded();
            });
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    /**
     * A user's tap at a point of the map view (the stand-in's plain view takes no touches): the nearest shown
     * marker drawn within a fingertip (24 px) of it goes to the registered OnMarkerClickListener. False when
     * no marker is there.
     */
    public boolean tap(Point point) {
        Marker tapped = null;
        double nearest = 24;
        for (Marker marker : markers) {
            Point at = getProjection().toScreenLocation(marker.getPosition());
            double distance = Math.hypot(at.x - point.x, at.y - point.y);
            if (marker.isVisible() && distance <= nearest) {
                tapped = marker;
                nearest = distance;
            }
        }
        // The listener's result is ignored here. The real map, when the listener returns false,
        // also centres the camera on the marker and shows its info window.
        if (tapped != null && onMarkerClickListener != null) onMarkerClickListener.onMarkerClick(tapped);
        return tapped != null;
    }

    /**
     * This stub stores the drag, info-window and my-location-button listeners but never calls
     * them, since its view takes no touches.
     */
    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        onMarkerDragListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        onMyLocationButtonClickListener = listener;
    }

    @Deprecated
    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        onCameraMoveStartedListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMoveListener = listener;
    }

    public void setOnCameraMoveCanceledListener(OnCameraMoveCanceledListener listener) {
        onCameraMoveCanceledListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    // ---- nested interfaces ----

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    @Deprecated
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraMoveCanceledListener {
        void onCameraMoveCanceled();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }
}
