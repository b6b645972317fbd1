/*
 * Lets the user pick a starting point, using a text field with a dropdown of known addresses and a
 * map. newInstance stores the camera bounds, an optional preselected address and the address list.
 * onCreateView turns that list into dropdown rows, wires the input listeners and the select
 * button, and requests the map with this fragment handed to its ready listener. The active flag
 * gates the camera moves in onResume, setAddresses and setBounds and the drawing in drawRoute, and
 * onDetach clears it. The hosted map fragment receives the start, resume, pause and low-memory
 * calls.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.folix;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import net.valdeza.turunjoukkoliikenne.activities.AddressSelectionListener;
import net.valdeza.turunjoukkoliikenne.utils.ErrorDialogHelper;
import net.payiq.tickets.R;

import org.json.JSONObject;

import common.map.marker.util.ErrorLogger;

public class FolixFromFragment extends Fragment implements AddressSelectionListener {
    private SupportMapFragment mapFragment;
    GoogleMap googleMap = null;
    /**
     * While false, onResume, setAddresses and setBounds skip camera moves and drawRoute skips
     * drawing; onDetach clears it.
     */
    boolean active = false;
    Marker fromMarker = null;
    AutoCompleteTextView locationInput;
    Address selectedAddress;
    AppCompatButton selectButton;
    Address initialFromAddress;
    private String title = null;
    /**
     * Raw list that must hold Address objects, because onCreateView casts it when building the
     * dropdown.
     */
    ArrayList addressList;
    int markerColor = R.color.green;
    LatLngBounds bounds = null;
    JSONObject route = null;
    /**
     * Markers whose positions moveCamera fits on screen; the list starts empty.
     */
    ArrayList markers = new ArrayList();
    FolixFromListener listener;
    public static FolixFromFragment newInstance(LatLngBounds bounds, Address initialFromAddress, ArrayList addressList) {
        FolixFromFragment fragment = new FolixFromFragment();
        fragment.bounds = bounds;
        fragment.initialFromAddress = initialFromAddress;
        fragment.addressList = addressList;
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapFragment.onResume();
        // On returning to the foreground, the camera is refit without animation, but only once the
        // fragment is active.
        if (active) {
            moveCamera(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mapFragment.onStart();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapFragment.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapFragment.onPause();
    }

    /**
     * Always stores the bounds. Only while active, with the map present and no origin marker yet,
     * it animates to the bounds with 10 px padding and limits the camera target to them. Any
     * exception from these map calls is logged, not thrown.
     */
    public synchronized void setBounds(LatLngBounds bounds) {
        try {
            this.bounds = bounds;
            if ((bounds != null) && active) {
                if (fromMarker == null) {
                    if (googleMap != null) {
                        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(this.bounds, 10);
                        this.googleMap.setLatLngBoundsForCameraTarget(this.bounds);
                        googleMap.animateCamera(cu);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("FolixFromFragment", "Error setting bounds", e);
        }
    }

    boolean routeDrawn = false;
    /**
     * Always stores the route but draws it at most once per fragment. Because routeDrawn is set
     * before drawing, a later route is only stored, and so is a retry after a failed draw.
     */
    public synchronized void drawRoute(JSONObject route) {
        try {
            this.route = route;
            if (googleMap != null && active) {
                if (!routeDrawn) {
                    routeDrawn = true;
                    ErrorDialogHelper.drawRoute(route, googleMap, getActivity());
                }
            }
        } catch (Exception e) {
            Log.e("FolixFromFragment", "Error setting bounds", e);
        }
    }

    public void setListener(FolixFromListener listener) {
        this.listener = listener;
    }

    /**
     * toAddress is ignored. The marker is placed at fromAddress, so googleMap must be non-null
     * when fromAddress is given.
     */
    @Override
    public void setAddresses(Address fromAddress, Address toAddress) {
        if (fromAddress != null) {
            this.selectedAddress = fromAddress;
            LatLng from = new LatLng(fromAddress.getLatitude(), fromAddress.getLongitude());
            MarkerOptions options = ErrorLogger.markerOptionsAt(from);
            options.title(title);
            fromMarker = ErrorLogger.addColoredMarker(getActivity(), markerColor, options, googleMap, options);
            fromMarker.showInfoWindow();
        }
        // The camera is refit with animation only while active.
        if (active)
            moveCamera(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        // Cleared so that later bounds, route and resume calls no longer touch the map.
        this.active = false;
        super.onDetach();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_folix_bus_stop_select, container, false);

        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        locationInput = rootView.findViewById(R.id.editLocation);
        // Each Address adds its feature name in list order, so row i of the dropdown matches
        // element i of addressList.
        if (addressList != null) {
            FragmentActivity activity = getActivity();
            ArrayList list = new ArrayList();
            if (addressList != null) {
                for (Address address : (ArrayList<Address>) addressList) {
                    list.add(address.getFeatureName());
                }
            }
            ArrayAdapter addressAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_dropdown_item_1line, list);
            locationInput.setAdapter(addressAdapter);
        }

        locationInput.setThreshold(0);
        locationInput.setOnClickListener(new DropdownClickListener(this));
        locationInput.setOnFocusChangeListener(new FolixLocationFocusListener(this));
        locationInput.setOnItemClickListener(new LocationItemClickListener(this));
        // A preselected address becomes the current selection and its feature name fills the
        // field, yet the select button below still starts disabled.
        if (this.initialFromAddress != null) {
            selectedAddress = initialFromAddress;
            locationInput.setText(selectedAddress.getFeatureName());
        }

        selectButton = (AppCompatButton) rootView.findViewById(R.id.btnSelect);
        selectButton.setEnabled(false);
        selectButton.setOnClickListener(new SelectButtonClickListener(this));

        mapFragment.getMapAsync(new FromMapReadyListener(this));

        return rootView;
    }

    /**
     * Fits every position in markers onto the screen, with padding of 30% of the screen width (for
     * example 324 px on a 1080 px wide display). It moves or animates according to animate, and
     * leaves the camera alone while googleMap is null. markers must hold at least one marker,
     * because LatLngBounds.Builder.build() throws IllegalStateException when nothing was included.
     */
    public void moveCamera(boolean animate) {
        if (markers != null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Marker marker : (ArrayList<Marker>) this.markers) {
                builder.include(marker.getPosition());
            }

            // Calculate the bounds to include the markers
            LatLngBounds bounds = builder.build();
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;
            int padding = (int) (width * 0.3);
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
            if (googleMap != null) {
                if (animate) {
                    googleMap.animateCamera(cu);
                } else {
                    googleMap.moveCamera(cu);
                }
            }
        }
    }
}
