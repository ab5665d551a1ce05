// Stand-in for Google Play services Maps (no Play services app here): an androidx Fragment showing a plain
// view; getMapAsync hands out the stand-in GoogleMap on the main looper, as the real map does only while the
// fragment is added and its view alive (a callback asked for earlier waits for the view, then is dropped).
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private GoogleMap map;

    public SupportMapFragment() {
    }

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mapView = new View(inflater.getContext());
        mapView.setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
        return mapView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        handler.post(this::callBack);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        pending.clear();
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        pending.add(callback);
        handler.post(this::callBack);
    }

    private void callBack() {
        while (isAlive() && !pending.isEmpty()) {
            if (map == null) map = new GoogleMap(this);
            pending.remove(0).onMapReady(map);
        }
    }

    /** Whether the map may call back: its fragment is added and its view alive. */
    boolean isAlive() {
        return isAdded() && getView() != null;
    }
}
