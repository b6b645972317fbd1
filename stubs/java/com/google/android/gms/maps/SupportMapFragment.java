// A plain stand-in for the Google Maps API (play-services-maps), which needs Google Play services
// that this build runs without. Only the members the app uses are here.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment whose view is a plain pale-green area standing in for the map. Each view it makes
 * gets a new GoogleMap. getMapAsync hands that map to the callback, posted to the main looper once
 * the view exists; callbacks given earlier wait for the view.
 */
public class SupportMapFragment extends Fragment {
    private static final int MAP_COLOUR = 0xFFE5EEDC;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private GoogleMap map;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(MAP_COLOUR);
        view.setContentDescription("map");
        map = new GoogleMap(view);
        deliverLater();
        return view;
    }

    @Override
    public void onDestroyView() {
        map = null;
        super.onDestroyView();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (callback == null) {
            throw new NullPointerException("callback must not be null.");
        }
        pending.add(callback);
        deliverLater();
    }

    private void deliverLater() {
        if (map == null || pending.isEmpty()) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                GoogleMap current = map;
                if (current == null) {
                    return;
                }
                List<OnMapReadyCallback> callbacks = new ArrayList<>(pending);
                pending.clear();
                for (OnMapReadyCallback cb : callbacks) {
                    cb.onMapReady(current);
                }
            }
        });
    }
}
