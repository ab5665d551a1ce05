/*
 * Hosts a Google map inside a child SupportMapFragment placed in the container view mapId, and
 * serves as a base for fragments that draw on that map. On resume it registers for
 * location-settings broadcasts and loads the child fragment. It requests the map only once the
 * GoogleApiClientManager is connected and has a last location, and polls with a timer until then.
 * onMapReady wires listeners, style and UI settings. Two auto-center flags decide whether location
 * updates recenter the camera, and user gestures, move touches and marker drags clear them.
 * Centering helpers record the requested zoom in mapZoom, which survives recreation through the
 * saved-state bundle, and marker helpers build MarkerOptions and add them to the map.
 */
package co.beltenor.core.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import co.beltenor.core.engine.models.Spot;
import co.beltenor.core.managers.GoogleApiClientManager;
import co.beltenor.core.managers.LocationSettingsManager;
import co.beltenor.core.utils.IntervalTimer;
import co.beltenor.gleek.core.R;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapBasedFragment extends BaseFragment implements OnMapReadyCallback,
        GoogleMap.OnMyLocationButtonClickListener, GoogleMap.OnMapLoadedCallback, View.OnTouchListener,
        GoogleMap.OnMarkerDragListener, GoogleMap.OnCameraChangeListener, GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnMarkerClickListener,
        LocationSettingsManager.LocationSettingsBroadcastListener{

    /**
     * Bundle key under which onSaveInstanceState writes mapZoom and onCreate reads it back.
     */
    public static final String MAPZOOM_KEY = "mapZoom";

    /**
     * Replaced by a new instance each time onResume or refreshMap finds the container view. It
     * stays null while the container is absent.
     */
    private SupportMapFragment mapFragment = null;
    /**
     * Assigned only in onMapReady. Methods that null-check it, such as isMapReady, centerMap and
     * getMapCenter, are safe to call before then; most plot helpers and getMapZoom are not.
     */
    private GoogleMap googleMap = null;
    
    /**
     * handleLocationUpdates recenters only while both flags are true. onMyLocationButtonClick
     * restores only mapLocalAutoCenter, so following resumes after a pan only once
     * setMapAutoCenter(true) also restores mapAutoCenter.
     */
    private boolean mapAutoCenter = true;
    private boolean mapLocalAutoCenter = true;

    private int resourceId;

    /**
     * Nothing in this class clears it. Once set, onTouch consumes every touch and the gesture
     * listener stops clearing the auto-center flags.
     */
    private boolean freezeMap = false;
    private boolean loaded = false;

    /**
     * mapZoom is the last zoom requested through a centering helper or restored from saved state,
     * not the camera's live zoom (see getMapZoom).
     */
    private int mapId,mapZoom;

    /**
     * Required before the map can initialize: while it is null, the resume timer keeps waiting.
     * centerMapToDefault and onMyLocationButtonClick dereference it without a check.
     */
    private GoogleApiClientManager googleApiClientManager;

    /**
     * Holds the receiver from each onResume so onPause can unregister that same instance.
     */
    private BroadcastReceiver mBroadcastReceiver;

    /**
     * Always throws, so every subclass must chain to the int constructor.
     */
    public MapBasedFragment(){
        throw new RuntimeException("Please call super(<map resource id>) in your default constructor!");
    }

    /**
     * mapId is the id of a view in the activity's hierarchy that receives the child map fragment.
     */
    @SuppressLint("ValidFragment")
    public MapBasedFragment(int mapId){
        this.mapId = mapId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default comes first and a saved value overrides it; for example, with default_zoom
        // 15 and 18 saved, mapZoom becomes 18.
        mapZoom = getResources().getInteger(R.integer.default_zoom);
        if(savedInstanceState != null) {
            mapZoom = savedInstanceState.getInt(MAPZOOM_KEY, mapZoom);
        }
    }

    protected void setGoogleApiClientManager(GoogleApiClientManager googleApiClientManager){
        this.googleApiClientManager = googleApiClientManager;
    }

    @Override
    public void onResume() {
        super.onResume();
        mBroadcastReceiver = LocationSettingsManager.getInstance().trackLocationSettings(
                getContext(),this);
        // The lookup goes through the activity, not this fragment's view. If the container is
        // missing, no map is requested on this resume.
        if(getActivity().findViewById(mapId) != null){
            mapFragment = (SupportMapFragment)
                    loadFragment(mapId, SupportMapFragment.newInstance());
        }

        if(mapFragment != null){
            // The map is requested immediately only when isGoogleApiClientValid holds. Otherwise
            // an IntervalTimer built with 1000 re-checks on each tick.
            if(isGoogleApiClientValid()){
                /**
                 * Initialize the map
                 */
                mapFragment.getMapAsync(this);
            }else {
                /**
                 * Wait until an active google api client is retrieved
                 */
                addTimer(new IntervalTimer(1000) {
                    @Override
                    public boolean onTick() {
                        // A hidden fragment keeps waiting without checking the client. A fragment
                        // being removed or detached returns false and never requests the map.
                        if(isHidden()) return true;
                        if(isRemoving() || getActivity() == null)
                            return false;

                        if(isGoogleApiClientValid()) {
                            /**
                             * Initialize the map
                             */
                            mapFragment.getMapAsync(MapBasedFragment.this);
                            // Returns false once getMapAsync has been called, and true while still
                            // waiting.
                            return false;
                        }
                        return true;
                    }
                });
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getContext().unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // mapZoom is written before super so the value is in the bundle that onCreate later reads.
        outState.putInt(MAPZOOM_KEY, mapZoom);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // removeFragment runs from both onDestroyView and onDestroy, so it can run twice per
        // teardown. Any exception is only logged, so teardown continues.
        try {
            removeFragment(mapFragment);
        }catch(Exception e){
            Log.e(MapBasedFragment.class.getName(), e.toString());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try{
            removeFragment(mapFragment);
        }catch(Exception e){
            Log.e(MapBasedFragment.class.getName(), e.toString());
        }
    }

    /**
     * initialize everything
     * @param map
     */
    @Override
    public void onMapReady(GoogleMap map){
        // onMapReady can run again after refreshMap, and each run rewires every listener on the
        // map it is given.
        googleMap = map;
        googleMap.setOnMyLocationButtonClickListener(this);
        googleMap.setOnMarkerDragListener(this);
        googleMap.setBuildingsEnabled(true);
        googleMap.setLocationSource(googleApiClientManager);
        googleMap.setOnMapLoadedCallback(this);
        // Changes only the zoom, to the restored or default mapZoom, and leaves the camera target
        // as is.
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(mapZoom));
        googleMap.setOnCameraChangeListener(this);
        googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int reason) {
                // A user gesture turns off both flags, as a move touch would.
                if(freezeMap) return;
                // Moves started by centerMap's moveCamera or animateCamera report a non-gesture
                // reason, so programmatic recentering never clears the flags.
                if(reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                    mapLocalAutoCenter = false;
                    mapAutoCenter = false;
                }
            }
        });
        googleMap.setOnInfoWindowClickListener(this);
        googleMap.setOnMarkerClickListener(this);

        /**
         * Hide the built-in my location layer
         */
        try {
            // Setting this layer can throw SecurityException when location permission is missing.
            // The exception is printed and setup continues.
            googleMap.setMyLocationEnabled(false);
        }catch (SecurityException e){
            e.printStackTrace();
        }

        // Set map style
        try {
            // setMapStyle returns false for unparsable style JSON, while a missing raw resource
            // throws NotFoundException. Both cases are logged and the default style remains.
            boolean success =
                    map.setMapStyle(MapStyleOptions.loadRawResourceStyle(
                            this.getActivity(), R.raw.map_light));

            if (!success) Log.e("MAP", "Style parsing failed.");
        } catch (Resources.NotFoundException e) {
            Log.e("MAP", "Can't find style. Error: ", e);
        }

        UiSettings uiSettings = googleMap.getUiSettings();

        // Tilt and rotate gestures are disabled, scroll is enabled, and zoom gestures are left at
        // the map's default.
        uiSettings.setMapToolbarEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setScrollGesturesEnabled(true);

        // Trigger map
        View view = getActivity().findViewById(mapId);
        if(view != null) {
            // The map child consumes touches, so panning is detected through the camera
            // move listener above, which switches off auto-centering.
            view.setOnTouchListener(this);
            view.setVisibility(View.VISIBLE); // In case it was hidden
        }
    }


    @Override
    public void onMapLoaded(){
        // Set when the map finishes rendering. Nothing in this class reads it.
        loaded = true;
    }

    //touches
    @Override
    public boolean onTouch(View view, MotionEvent evt) {
        // Returning true while frozen consumes the event on the container. Returning false lets it
        // reach the map.
        if(freezeMap) return true;
        if(evt.getAction() ==
            MotionEvent.ACTION_MOVE) {
            // moved_map
            mapLocalAutoCenter = false;
            mapAutoCenter = false;
        }
        // unmoved_map
        return false;
    }

    /**
     * Center the map (and relative UI) to the current location
     */
    @Override
    public boolean onMyLocationButtonClick(){
        // Returning true suppresses the map's default my-location behaviour. The camera moves to
        // the manager's last location at default_zoom, not at mapZoom.
        mapLocalAutoCenter = true;
        centerMap(googleApiClientManager.getLastLocation(),
                getResources().getInteger(R.integer.default_zoom), true);
        hideKeyboard();
        return true;
    }

    /**
     * This catches the Location Settings broadcasts
     * @param action
     */
    @Override
    public void onLocationSettingsChange(String action) {
        // The null/empty guard runs before the switch, because switching on a null String throws
        // NullPointerException. Only PROVIDERS_CHANGED_ACTION is acted on.
        if(action == null || action.isEmpty()) return;

        switch (action){
            case LocationManager.PROVIDERS_CHANGED_ACTION:
                onLocationProviderChanged(LocationSettingsManager.isLocationEnabled(getContext()));
        }
    }

    /**
     * Overload this to handle various location states
     * @param enabled
     */
    protected void onLocationProviderChanged(boolean enabled){}

    /**
     * This catches location updates
     * @param locationUpdate
     */
    public void handleLocationUpdates(GoogleApiClientManager.LocationUpdate locationUpdate){
        // Uses the camera's current zoom truncated to int, so the user's zoom survives
        // recentering; a camera at 15.7 is recentered at 15, and mapZoom becomes 15.
        if(googleMap == null || !mapLocalAutoCenter || !mapAutoCenter) return;
        centerMap(locationUpdate.getLocation(), (int)getMapZoom() ,true);
    }

    private boolean isGoogleApiClientValid(){
        // All three must hold: a manager exists, it is connected, and it already has a last
        // location.
        return googleApiClientManager != null
                && googleApiClientManager.isConnected()
                && googleApiClientManager.getLastLocation() != null;
    }

    /**
     * Fetch the map fragment that is used
     * @return
     */
    protected SupportMapFragment getMapFragment(){
        return mapFragment;
    }

    /**
     * Fetch the map that is used
     * @return
     */
    protected GoogleMap getMap() {
        return googleMap;
    }

    /**
     * Check if the map is correctly loaded
     * @return
     */
    protected boolean isMapReady() {
        return googleMap != null;
    }

    /**
     * Do we centre the map automatically
     * @return
     */
    protected boolean isMapAutoCenter() {
        return mapAutoCenter;
    }

    protected void setMapAutoCenter(boolean mapAutoCenter){
        // Sets both flags together, which is the only way in this class to restore mapAutoCenter
        // after a user pan.
        this.mapAutoCenter = this.mapLocalAutoCenter = mapAutoCenter;
    }

    /**
     * Is the map frozen on its current state
     * @return
     */
    public boolean isFreezeMap() {
        return    freezeMap;
    }

    protected void setFreezeMap() {
        this.freezeMap = true;
    }
    
    
    ////////////////////////////
    //// MAP CENTERING ////
    ////////////////////////////

    protected void centerMap(LatLng location, int zoom) {
        centerMap(location,zoom,false);
    }

    /**
     * Centers the map at a given location and zoom
     * @param location
     * @param mapZoom
     */
    protected void centerMap(LatLng location,int mapZoom, boolean animate) {
        // A no-op before the map is ready. mapZoom is updated only after the camera call, so it
        // records the zoom of the last accepted request, which onSaveInstanceState saves.
        if(googleMap == null) return;
        if(animate)googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location, mapZoom));
        else googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, mapZoom));
        this.mapZoom = mapZoom;

    }

    /**
     * Rotates the camera to the given bearing; instant moves it without animation
     */
    protected void adjustCameraDirection(double bearing,boolean instant){
        // Keeps the current target, zoom and tilt and replaces only the bearing. This requires the
        // map to be ready.
        CameraPosition position = CameraPosition.builder(googleMap.getCameraPosition()).bearing((float)bearing)
                .build();
        if(instant)googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
        else googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(position));
    }

    protected void centerMap(LatLngBounds bounds, int padH, int padV, int zoom) {
        if(googleMap == null) return;
        View view = getActivity().findViewById(mapId);
        // Each pad is subtracted from both sides: a 1080x1920 view with padH 40 and padV 100 fits
        // the bounds into 1000x1720. The camera zoom comes from that fit, and zoom is only
        // recorded in mapZoom.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds,
                view.getWidth() - 2 * padH, view.getHeight() - 2 * padV, 0));
        mapZoom = zoom;
    }

    /**
     * Fetch the center point of the map
     * @return
     */
    protected LatLng getMapCenter() {
        // Returns null before onMapReady.
        return googleMap != null? googleMap.getCameraPosition().target: null;
    }

    /**
     * Centers map to default location
     */
    protected void centerMapToDefault() {
        centerMapToDefault(false);
    }

    protected void centerMapToDefault(boolean animate) {
        // Center map to default location
        String[] defaultLocationPair = getResources().
                getStringArray(R.array.default_location);
        // default_location holds latitude then longitude as strings, parsed at float precision. It
        // is used only when the manager has no last location.
        LatLng defaultLatLng = new LatLng(
                Float.parseFloat(defaultLocationPair[0]),
                Float.parseFloat(defaultLocationPair[1]));
        LatLng lastLocation = googleApiClientManager.getLastLocation();
        LatLng newLatLng = lastLocation == null?
                defaultLatLng: lastLocation;
        centerMap(newLatLng, mapZoom ,animate);
    }

    /**
     * Fetch the map zoom used
     * @return
     */
    protected float getMapZoom() {
        // Reads the live camera zoom, so the map must be ready.
        return googleMap.getCameraPosition().zoom;
    }

    /**
     * Fetch the default map zoom
     * @return
     */
    protected int getDefaultMapZoom(){
        return getResources().getInteger(R.integer.default_zoom);
    }

    ////////////////////////
    //// MARKER MAPPING ////
    ////////////////////////

    public Marker plotMarkerWithIcon(LatLng location, int resourceId){
        // Builds the options through plotMarker(LatLng,int) and adds them to the map, which must
        // be ready.
        return getMap().addMarker(plotMarker(location,resourceId));
    }
    /**
     * Plot a icon at the designed location
     * @param location
     * @param resourceId
     * @return
     */
    public Marker plotPassengerMarker(LatLng location,
                                                int resourceId) {
        // Anchor (0.5, 0.5) centers the icon on the position instead of the default bottom-center.
        return getMap().addMarker(plotMarker(location,resourceId).
                anchor(0.5f, 0.5f));
    }

    /**
     * Plot an icon at the designed location
     * @param location
     * @return
     */
    public Marker plotPassengerMarker(LatLng location) {
        return getMap().addMarker(plotMarker(location, R.drawable.passenger_marker));
    }

    /**
     * Plot an bigger icon at the designed location
     * @param location
     * @return
     */
    public Marker plotPassengerMarkerBigger(LatLng location) {

        // The cast requires passenger_marker to resolve to a BitmapDrawable.
        BitmapDrawable drawable = (BitmapDrawable)ContextCompat.getDrawable(getActivity(), R.drawable.passenger_marker);

        Bitmap bitmap = drawable.getBitmap();

        // A 40x60 bitmap becomes 60x90. intValue truncates, so a 33-pixel side gives 49.5 and then
        // 49.
        Double newWidth=bitmap.getWidth()*1.5;
        Double newHeight=bitmap.getHeight()*1.5;

        bitmap =  Bitmap.createScaledBitmap(bitmap, newWidth.intValue(), newHeight.intValue(), false);

        // zIndex 999 draws this marker above markers left at the default zIndex 0.
        return getMap().addMarker(
                plotMarker(location,bitmap).
                        zIndex(999f));
    }

    /**
     * Plot an icon at the designed location
     * @param location
     * @return
     */
    public Marker plotDriverMarker(LatLng location, double bearing,double rotation) {
        MarkerOptions marker = plotMarker(location, R.drawable.v3_icon_taxi);
        marker.anchor(0.5f, 0.5f)
                .rotation((float)rotation);
        return getMap().addMarker(marker);
    }

    /**
     * Plot an icon at the designed location
     * @param location
     * @return
     */
    public Marker plotSpotMarker(LatLng location, String title) {
        MarkerOptions marker = plotMarker(location, R.drawable.spots);
        marker.title(title);
        return getMap().addMarker(marker);
    }

    /**
     * Plot an icon at the designed location
     * @param location
     * @param resourceId
     * @return
     */
    public Marker plotSpotMarker(LatLng location,
                                                String title,
                                                int resourceId,
                                                Spot spot) {
        MarkerOptions marker = plotMarker(location, resourceId);
        // Centered like the passenger marker. The Spot tag lets click handlers recover the model
        // from the Marker.
        marker.title(title)
                .snippet("spot")
                .anchor(0.5f,0.5f);

        Marker cabMarker = getMap().addMarker(marker);
        cabMarker.setTag(spot);

        return cabMarker;
    }

    public Marker plotSpotMarker(LatLng location,
                                                String title,
                                                Bitmap icon,
                                                Spot spot) {
        MarkerOptions marker = plotMarker(location, icon);
        marker.title(title)
                .snippet("spot")
        .anchor(0.5f,0.5f);
        Marker cabMarker = getMap().addMarker(marker);
        cabMarker.setTag(spot);
        return cabMarker;
    }

    public Marker plotSelfMarker(LatLng latLng, double bearing,double rotation){
        // Returns null instead of plotting when the map is not ready, so callers must handle null.
        if(getMap() == null) return null;
        MarkerOptions marker = plotMarker(latLng, R.drawable.v3_icon_taxi);
        marker.anchor(0.5f, 0.5f)
                .rotation((float)rotation)
                .zIndex(999f);
        return getMap().addMarker(marker);

    }

    public Marker plotSelfTripMarker(LatLng latLng, double bearing,double rotation){
        // Uses the same centered anchor, rotation and top zIndex as plotSelfMarker, with a
        // different icon.
        MarkerOptions marker = plotMarker(latLng, R.drawable.driver_nav_marker);
        marker.anchor(0.5f, 0.5f)
                .rotation((float)rotation)
                .zIndex(999f);
        return getMap().addMarker(marker);

    }

    public Marker plotSelfMarker(LatLng latLng){
        MarkerOptions marker = plotMarker(latLng, R.drawable.driver_car);
        marker.anchor(0.5f, 0.5f)
                .zIndex(999f);
        return getMap().addMarker(marker);
    }

    @SuppressLint("DefaultLocale")
    public Marker plotSelfMarkerWithTime(LatLng latLng, double bearing, double rotation, String time){
        MarkerOptions marker = plotMarker(latLng, R.drawable.driver_car);
        // The time string becomes the title, shown in the marker's info window when the marker is
        // tapped.
        marker.title(time)
                .anchor(0.5f, 0.5f)
                .rotation((float)rotation)
                .zIndex(999f);
        return getMap().addMarker(marker);
    }

    /**
     * Base method for plotting an icon at a designated location with bitmap resource
     * @param bitmap
     * @return
     */
    public MarkerOptions plotMarker(LatLng location, Bitmap bitmap) {
        // Both public plotMarker overloads only add an icon to the position-only options. The
        // caller decides when to add them to the map.
        MarkerOptions marker = plotMarker(location);
        marker.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        return marker;
    }

    /**
     * Base method for plotting an icon at a designated location with drawable resource
     * @param resourceId
     * @return
     */
    public MarkerOptions plotMarker(LatLng location, int resourceId) {
        MarkerOptions marker = plotMarker(location);
        marker.icon(BitmapDescriptorFactory.fromResource(resourceId));
        return marker;
    }

    /**
     * The base for providing a marker at a location
     * @param location
     * @return
     */
    private MarkerOptions plotMarker(LatLng location) {
        // Position only. Without an icon, the map's default marker is used.
        return new MarkerOptions().position(location);
    }

    ////////////////////////
    //// MARKER EVENTS  ////
    ////////////////////////

    /**
     * Dragging anything on the map disables automatic centering
     * @param marker
     */
    @Override
    public void onMarkerDrag(Marker marker) {
        // Every drag event clears both auto-center flags, like a move touch. Drag start and end do
        // nothing.
        mapLocalAutoCenter = false;
        mapAutoCenter = false;
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
    }

    /**
     * Replaces the child map fragment and requests the map without waiting for the location client
     * as onResume does. onMapReady then reconfigures the new map.
     */
    public void refreshMap(){
        if(getActivity().findViewById(mapId) != null){
            mapFragment = (SupportMapFragment)
                    loadFragment(mapId, SupportMapFragment.newInstance());
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false keeps the map's default click handling: the camera moves to the marker
        // and its info window opens.
        return false;
    }

    /**
     * Empty hooks that subclasses can override.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }
}
