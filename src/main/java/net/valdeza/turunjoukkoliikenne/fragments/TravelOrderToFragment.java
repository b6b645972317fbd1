/*
 * Destination-selection screen with a map: a green start marker marks the from address and a
 * destination marker marks the chosen place. The camera is kept fitted to those markers or to the
 * given bounds, and a route can be drawn once. A place autocomplete child fragment reports
 * selections through GooglePlaceSelectionListener, and the map arrives asynchronously through
 * MapReadyCallback2. Several fields are package-private because those helper listeners use them.
 * The child map fragment also gets this fragment's start, resume, pause and low-memory calls.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import android.content.Context;
import android.location.Address;
import android.os.Bundle;
import android.support.v4.media.session.AppHelpers;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import common.map.marker.util.ErrorLogger;

import net.valdeza.turunjoukkoliikenne.activities.AddressSelectionListener;
import net.valdeza.turunjoukkoliikenne.utils.ErrorDialogHelper;
import net.payiq.tickets.R;

import org.json.JSONObject;

public class TravelOrderToFragment extends Fragment implements AddressSelectionListener {

    CustomSupportPlaceAutocompleteFragment placeAutocomplete;
    net.valdeza.turunjoukkoliikenne.fragments.AddressSelectionListener listener;
    IndexListener callback;
    private SupportMapFragment mapFragment;
    /**
     * Null until the map callback supplies it.
     */
    GoogleMap googleMap = null;
    boolean mapReady = false;
    /**
     * Addresses behind the start and destination markers; fromAddress can be set through
     * newInstance before any view exists.
     */
    Address fromAddress;
    Address toAddress;
    private Marker fromMarker = null;
    Marker toMarker = null;
    /**
     * When non-empty and a destination exists at view creation, used to restore the destination
     * marker and autocomplete text.
     */
    String fromLocationText = null;
    private TextView fromPlaceView;
    /**
     * Color resource for destination markers; start markers use green.
     */
    private int markerColor = R.color.blue;

    private AppCompatButton fromButton;
    private AppCompatButton toButton;
    /**
     * Area given to the autocomplete and used for the first camera move; it may arrive before or
     * after the view and map exist.
     */
    LatLngBounds bounds = null;
    /**
     * Latest route passed to setRoute, kept even when it was not drawn.
     */
    JSONObject routeJson = null;


    /**
     * Zoom used when the camera centers on the destination marker; changed through setZoom.
     */
    float zoom = 12.0F;

    /**
     * Set once a route is drawn; later setRoute calls only store the JSON.
     */
    boolean routeDrawn = false;

    /**
     * Values go into fields, not fragment arguments, so they are not restored if the system
     * recreates the fragment.
     */
    public static TravelOrderToFragment newInstance(LatLngBounds bounds, Address address) {
        TravelOrderToFragment fragment = new TravelOrderToFragment();

        fragment.bounds = bounds;
        fragment.fromAddress = address;

        return fragment;
    }

    MapCameraListener markerCallback = new MapCameraListener(this, null);

    /**
     * With no markers at all, it animates to the stored bounds with 10 px padding, once the map is
     * ready. When the destination marker exists, the camera centers on it at the stored zoom.
     * animate chooses animateCamera over moveCamera.
     */
    public void fitMapToBounds(boolean animate, boolean zoomTo) {

        boolean multipleMarkers = false;
        if (toMarker == null && fromMarker == null) {
            if (mapReady && googleMap != null && bounds != null) {
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 10);
                googleMap.animateCamera(cu);
            }
            return;
        }

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        // The flag is set only here, when zoomTo is true and the start marker alone is on the map;
        // the camera then fits that marker across the full display.
        if (fromMarker != null && zoomTo && toMarker == null) {
            multipleMarkers = true;
            builder.include(fromMarker.getPosition());
        }

        if (toMarker != null) {
            builder.include(toMarker.getPosition());
        }

        LatLngBounds fitBounds = builder.build();
        int displayWidth = getResources().getDisplayMetrics().widthPixels;
        int displayHeight = getResources().getDisplayMetrics().heightPixels;

        // Padding is a tenth of the display width, e.g. 108 px on a 1080 px wide screen.
        double bottomSpace = displayWidth * 0.1;
        int bottomSpaceInt = (int) bottomSpace;

        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(fitBounds.getCenter(), zoom);

        if (multipleMarkers) {
            cu = CameraUpdateFactory.newLatLngBounds(fitBounds, displayWidth, displayHeight, bottomSpaceInt);
        }

        if (googleMap != null) {
            if (animate) {
                googleMap.animateCamera(cu);
            } else {
                googleMap.moveCamera(cu);
            }
        }
    }

    /**
     * Stores a destination address built from the given text and coordinates and enables the
     * destination button. It creates the destination marker if the map exists and none is there
     * yet, then moves and relabels it and animates the camera with zoomTo false.
     */
    public void showToLocation(String toAddress, String cityOnly, double lat, double lng) {
        this.toAddress = ErrorDialogHelper.createAddress(toAddress, cityOnly, cityOnly, lat, lng);
        toButton.setEnabled(true);
        if (toMarker == null && googleMap != null) {
            MarkerOptions toMarkerOptions = new MarkerOptions();
            toMarkerOptions.position(new LatLng(lat, lng));
            // This title is replaced by the toAddress text a few lines below.
            toMarkerOptions.title(fromLocationText);
            toMarker = ErrorLogger.addColoredMarker(getActivity(), markerColor, toMarkerOptions,
                    googleMap, toMarkerOptions);
        }

        if (toMarker != null) {
            toMarker.setPosition(new LatLng(lat, lng));
            toMarker.setTitle(toAddress);
            toMarker.showInfoWindow();
        }

        fitMapToBounds(true, false);
    }

    @Override
    public void setAddresses(Address from, Address to) {
        if (from != null) {
            fromAddress = from;
            fromButton.setEnabled(true);
            fromPlaceView.setText(fromAddress.getAddressLine(0));
            LatLng markerPos = new LatLng(fromAddress.getLatitude(), fromAddress.getLongitude());
            if (fromMarker != null) {
                fromMarker.setPosition(markerPos);
                fromMarker.setTitle(fromAddress.getAddressLine(0));
            } else if (googleMap != null) {
                MarkerOptions options = ErrorLogger.markerOptionsAt(markerPos);
                options.title(fromAddress.getAddressLine(0));
                options.icon(AppHelpers.defaultMarkerForColor(getActivity(), R.color.green));
                fromMarker = googleMap.addMarker(options);
            }
            if (fromMarker != null)
                fromMarker.showInfoWindow();
        }

        if (to != null) {
            toAddress = to;
            LatLng markerPos = new LatLng(to.getLatitude(), toAddress.getLongitude());

            if (toMarker != null) {
                toMarker.setPosition(markerPos);
                toMarker.setTitle(toAddress.getAddressLine(0));
            } else {
                MarkerOptions options = ErrorLogger.markerOptionsAt(markerPos);
                options.title(toAddress.getAddressLine(0));

                toMarker = ErrorLogger.addColoredMarker(getActivity(), markerColor, options, googleMap, options);
            }

            toMarker.showInfoWindow();

        }

        // With no destination at all, a destination-colored marker is placed on the start address,
        // so fitMapToBounds has a marker to center on.
        if (toAddress == null && toMarker == null && fromAddress != null) {
            LatLng markerPos = new LatLng(fromAddress.getLatitude(), fromAddress.getLongitude());
            MarkerOptions options = ErrorLogger.markerOptionsAt(markerPos);
            options.title(fromAddress.getAddressLine(0));

            toMarker = ErrorLogger.addColoredMarker(getActivity(), markerColor, options, googleMap, options);
            toMarker.showInfoWindow();

        }

        // Before the map is ready the camera is left alone; onResume refits once mapReady is set.
        if (mapReady)
            fitMapToBounds(false, false);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_travel_order_to, container, false);
        fromPlaceView = (TextView) v.findViewById(R.id.fromPlace);
        // Shows the start address if one was supplied before the view was created.
        if (fromAddress != null && fromAddress.getAddressLine(0).length() > 0) {
            fromPlaceView.setText(fromAddress.getAddressLine(0));
        }
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);

        placeAutocomplete = (CustomSupportPlaceAutocompleteFragment) getChildFragmentManager()
                .findFragmentById(R.id.place_autocomplete_fragment);

        // Bounds known now are applied here; later ones arrive through setBounds.
        if (bounds != null)
            placeAutocomplete.setBounds(bounds);

        fromButton = (AppCompatButton) v.findViewById(R.id.btnSelectFrom);
        // Both buttons start disabled: setAddresses enables this one, and showToLocation enables
        // the destination button.
        fromButton.setEnabled(false);
        fromButton.setOnClickListener(new FirstOptionClickListener(this));

        toButton = (AppCompatButton) v.findViewById(R.id.btnSelectTo);
        toButton.setEnabled(false);
        toButton.setOnClickListener(new ConfirmClickListener(this));

        placeAutocomplete.setSelectionListener(new GooglePlaceSelectionListener(this));

        mapFragment.getMapAsync(new MapReadyCallback2(this));

        // Restores the destination marker and autocomplete text when the view is created again
        // while these fields are still set.
        if (fromLocationText != null && fromLocationText.length() > 0 && toAddress != null) {
            showToLocation(fromLocationText, "", toAddress.getLatitude(), toAddress.getLongitude());
            placeAutocomplete.setLocationText(fromLocationText);
        }

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Forwarded to the map child fragment, as are onStart, onResume and onPause below.
        mapFragment.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapFragment.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapFragment.onResume();
        // Refits without animation on return to the screen, but only after the map is ready.
        if (mapReady)
            fitMapToBounds(false, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        mapFragment.onStart();
    }

    /**
     * Synchronized on this fragment, as is setRoute. Null bounds are stored but change nothing
     * else. With no destination marker and a map, the camera animates to the bounds with 10 px
     * padding and its target is then limited to them; any exception is logged, not thrown.
     */
    public synchronized void setBounds(LatLngBounds bounds) {
        this.bounds = bounds;
        if (bounds != null) {
            try {
                if (placeAutocomplete != null)
                    placeAutocomplete.setBounds(bounds);

                if (toMarker == null && googleMap != null) {
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(this.bounds, 10);
                    googleMap.animateCamera(cu);
                    googleMap.setLatLngBoundsForCameraTarget(bounds);
                }
            } catch (Exception e) {
                Log.e("TravelOrderToFragment", "Error setting bounds", e);
            }
        }
    }

    public void setCallback(IndexListener callback) {
        this.callback = callback;
    }

    /**
     * Stores the route and draws it only the first time it arrives while the map is ready; drawing
     * errors are logged, not thrown.
     */
    public synchronized void setRoute(JSONObject route) {
        try {
            routeJson = route;
            if (googleMap != null && mapReady && !routeDrawn) {
                routeDrawn = true;
                ErrorDialogHelper.drawRoute(route, googleMap, getActivity());
            }
        } catch (Exception e) {
            Log.e("TravelOrderToFragment", "Error setting bounds", e);
        }
    }

    public void setListener(net.valdeza.turunjoukkoliikenne.fragments.AddressSelectionListener listener) {
        this.listener = listener;

    }

    /**
     * Takes effect the next time fitMapToBounds centers on the destination marker.
     */
    public void setZoom(float zoom) {
        this.zoom = zoom;
    }
}
