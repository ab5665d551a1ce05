/*
 * Map fragment that attaches an InfoWindowManager so info windows on Google Maps markers can hold
 * interactive views. onCreate injects app services through a Dagger fragment component and hands
 * the API client manager to MapBasedFragment. onViewCreated creates the manager over the root
 * view. onMapReady, onSaveInstanceState and onDestroyView forward to the manager, so each of them
 * expects onViewCreated to have run. The root view must be a TouchInterceptFrameLayout, since it
 * is cast to one.
 */
package co.beltenor.gleek.passenger.components;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import co.beltenor.core.di.module.FragmentModule;
import co.beltenor.core.engine.BeltenorApiManager;
import co.beltenor.core.managers.GoogleApiClientManager;
import co.beltenor.core.ui.MapBasedFragment;
import co.beltenor.core.ui.components.DialogBox;
import co.beltenor.core.ui.components.Notif;
import co.beltenor.core.utils.PrefStore;
import co.beltenor.gleek.passenger.Application;
import co.beltenor.gleek.passenger.R;
import co.beltenor.gleek.passenger.di.component.DaggerFragmentComponent;
import co.beltenor.gleek.passenger.engine.BeltenorEngine;

import com.appolica.interactiveinfowindow.InfoWindowManager;
import com.appolica.interactiveinfowindow.customview.TouchInterceptFrameLayout;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;

import javax.inject.Inject;

public class InteractiveInfoWindowMapFragment extends MapBasedFragment {

    @Inject
    public BeltenorApiManager beltenorApiManager;

    @Inject
    public BeltenorEngine beltenorEngine;

    @Inject
    protected GoogleApiClientManager googleApiClientManager;

    @Inject
    protected Notif notif;

    @Inject
    protected DialogBox dialogBox;

    @Inject
    protected PrefStore prefStore;

    private InfoWindowManager infoWindowManager;

    private ArrayList<Marker> spotMarkers = new ArrayList<>();

    public InteractiveInfoWindowMapFragment() {
        super(R.id.map);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DaggerFragmentComponent.builder()
                .fragmentModule(new FragmentModule(this))
                .applicationComponent(Application.getInstance(this).getApplicationComponent())
                .build()
                .inject(this);

        // This must follow the inject call above; placed earlier, it would hand the base class a
        // null manager.
        super.setGoogleApiClientManager(googleApiClientManager);

        dialogBox.initialize(R.layout.dialog_custom, R.id.dialog_title, R.id.dialog_message, R.id.btn_positive, R.id.btn_negative);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        infoWindowManager = new InfoWindowManager(getChildFragmentManager());
        // The cast throws ClassCastException for any other root view type. savedInstanceState lets
        // the manager restore its state after the fragment is recreated.
        infoWindowManager.onParentViewCreated((TouchInterceptFrameLayout) view, savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getInfoWindowManager().onDestroy();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // If the manager was never created, for example because no view exists, the
        // NullPointerException is printed and swallowed so saving state does not crash.
        try {
            super.onSaveInstanceState(outState);

            // This runs on every save, so from the first save on the instance is kept across
            // configuration changes.
            setRetainInstance(true);

            getInfoWindowManager().onSaveInstanceState(outState);

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setRetainInstance(final boolean retain) {
        super.setRetainInstance(retain);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        // Runs after the base class has handled the ready map, and relies on onViewCreated having
        // already created the manager.
        getInfoWindowManager().onMapReady(googleMap);
    }

    protected InfoWindowManager getInfoWindowManager() {
        return infoWindowManager;
    }

}
