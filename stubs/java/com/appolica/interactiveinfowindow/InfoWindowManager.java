// Stand-in for Appolica interactive-info-window (not served here): shows one InfoWindow's fragment in a
// container laid over the map, placed above its marker.
package com.appolica.interactiveinfowindow;

import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.appolica.interactiveinfowindow.customview.TouchInterceptFrameLayout;
import com.google.android.gms.maps.GoogleMap;

public class InfoWindowManager {

    private final FragmentManager fragmentManager;
    private FrameLayout container;
    private GoogleMap googleMap;
    private InfoWindow currentWindow;
    private boolean hideOnFling;

    public InfoWindowManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void onParentViewCreated(TouchInterceptFrameLayout parent, Bundle savedInstanceState) {
        container = new FrameLayout(parent.getContext());
        container.setId(View.generateViewId());
        container.setVisibility(View.INVISIBLE);
        container.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> place());
        parent.addView(container, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
    }

    /**
     * The flag is stored but never read in this stub, whereas the library hides the open window
     * when the map is flung.
     */
    public void setHideOnFling(boolean hideOnFling) {
        this.hideOnFling = hideOnFling;
    }

    public void toggle(InfoWindow infoWindow, boolean animated) {
        if (currentWindow == infoWindow && isOpen()) {
            hide(infoWindow, animated);
        } else {
            show(infoWindow, animated);
        }
    }

    /**
     * The animated flag is ignored here, as in hide, whereas the library animates the window in or
     * out when it is true.
     */
    public void show(InfoWindow infoWindow, boolean animated) {
        if (container == null) return;
        currentWindow = infoWindow;
        Fragment fragment = infoWindow.getWindowFragment();
        fragmentManager.beginTransaction().replace(container.getId(), fragment).commitAllowingStateLoss();
        container.setVisibility(View.VISIBLE);
        place();
    }

    public void hide(InfoWindow infoWindow, boolean animated) {
        if (container == null || currentWindow != infoWindow) return;
        Fragment fragment = infoWindow.getWindowFragment();
        if (fragment.isAdded()) {
            fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        container.setVisibility(View.INVISIBLE);
        currentWindow = null;
    }

    private boolean isOpen() {
        return container != null && container.getVisibility() == View.VISIBLE;
    }

    /** Centres the window horizontally on the marker, its bottom edge above the marker. */
    private void place() {
        if (container == null || currentWindow == null || googleMap == null) return;
        Point point = googleMap.getProjection().toScreenLocation(currentWindow.getMarker().getPosition());
        InfoWindow.MarkerSpecification spec = currentWindow.getMarkerSpec();
        container.setTranslationX(point.x + spec.getOffsetX() - container.getWidth() / 2f);
        container.setTranslationY(point.y - spec.getOffsetY() - container.getHeight());
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        container = null;
        googleMap = null;
        currentWindow = null;
    }
}
