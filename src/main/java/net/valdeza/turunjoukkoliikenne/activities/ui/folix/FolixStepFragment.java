package net.valdeza.turunjoukkoliikenne.activities.ui.folix;

import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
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

import net.valdeza.turunjoukkoliikenne.activities.AddressSelectionListener;
import net.valdeza.turunjoukkoliikenne.fragments.CustomSupportPlaceAutocompleteFragment;
import net.valdeza.turunjoukkoliikenne.utils.ErrorDialogHelper;
import net.payiq.tickets.R;

import org.json.JSONObject;

import common.map.marker.util.ErrorLogger;

/**
 * Map origin step of the wizard. The origin is any address in the area, picked with the
 * autocomplete or by moving the map under the marker; the select button confirms it.
 */
public class FolixStepFragment extends Fragment implements AddressSelectionListener {
    private SupportMapFragment mapFragment;
    CustomSupportPlaceAutocompleteFragment placeFragment;
    GoogleMap googleMap = null;
    boolean active = false;
    Marker fromMarker = null;
    Address selectedAddress;
    AppCompatButton selectButton;
    /** The start position of the marker: the device location or the centre of the area. */
    Location initialFromAddress;
    String title = null;
    int markerColor = R.color.green;
    LatLngBounds bounds = null;
    JSONObject route = null;
    FolixStepHost host;
    CameraIdleListener cameraListener = new CameraIdleListener(this, null);

    /**
     * Arguments are kept in plain fields, like the other steps of the wizard.
     */
    public static FolixStepFragment newInstance(LatLngBounds bounds, Location center) {
        FolixStepFragment fragment = new FolixStepFragment();
        fragment.bounds = bounds;
        fragment.initialFromAddress = center;
        return fragment;
    }

    public void setListener(FolixStepHost host) {
        this.host = host;
    }

    /**
     * The bounds are always stored. They limit and move the camera only while the map is active
     * and no origin marker exists.
     */
    public synchronized void setBounds(LatLngBounds bounds) {
        try {
            this.bounds = bounds;
            if (bounds != null && active) {
                if (placeFragment != null)
                    placeFragment.setBounds(bounds);
                if (fromMarker == null && googleMap != null) {
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(this.bounds, 10);
                    googleMap.setLatLngBoundsForCameraTarget(this.bounds);
                    googleMap.animateCamera(cu);
                }
            }
        } catch (Exception e) {
            Log.e("FolixStepFragment", "Error setting bounds", e);
        }
    }

    /**
     * One-shot flag. A route is drawn at most once per fragment instance.
     */
    boolean routeDrawn = false;
    public synchronized void drawRoute(JSONObject route) {
        try {
            this.route = route;
            if (googleMap != null && active && !routeDrawn) {
                routeDrawn = true;
                ErrorDialogHelper.drawRoute(route, googleMap, getActivity());
            }
        } catch (Exception e) {
            Log.e("FolixStepFragment", "Error drawing route", e);
        }
    }

    /**
     * toAddress is ignored. An earlier origin becomes the selection and the start position of the
     * marker.
     */
    @Override
    public void setAddresses(Address fromAddress, Address toAddress) {
        if (fromAddress != null) {
            this.selectedAddress = fromAddress;
            this.title = fromAddress.getAddressLine(0);
            initialFromAddress = new Location("ORIGIN");
            initialFromAddress.setLatitude(fromAddress.getLatitude());
            initialFromAddress.setLongitude(fromAddress.getLongitude());
        }
        if (active)
            moveCamera(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_travel_order_from, container, false);
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        placeFragment = (CustomSupportPlaceAutocompleteFragment) getChildFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);
        if (this.bounds != null)
            placeFragment.setBounds(this.bounds);
        if (this.title != null)
            placeFragment.setLocationText(this.title);

        selectButton = (AppCompatButton) rootView.findViewById(R.id.btnSelect);
        // Enabled by selectLocation, disabled again by a lookup without a street.
        selectButton.setEnabled(false);
        selectButton.setOnClickListener(new BusStopClickListener(this));
        placeFragment.setSelectionListener(new PlaceSelectionAdapter(this));
        mapFragment.getMapAsync(new MapReadyCallback(this));
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are forwarded to the autocomplete child.
        placeFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (active)
            moveCamera(false);
    }

    @Override
    public void onDetach() {
        this.active = false;
        super.onDetach();
    }

    /**
     * Centres the camera on the origin marker. Does nothing without a marker or a map.
     */
    public void moveCamera(boolean animate) {
        if (fromMarker != null && googleMap != null) {
            CameraUpdate cu = CameraUpdateFactory.newLatLng(fromMarker.getPosition());
            if (animate) {
                googleMap.animateCamera(cu);
            } else {
                googleMap.moveCamera(cu);
            }
        }
    }

    /**
     * The chosen point becomes the selected origin and enables the select button. The marker is
     * created on first use and moved afterwards.
     */
    public void selectLocation(String addressLine, String name, double latitude, double longitude) {
        selectedAddress = ErrorDialogHelper.createAddress(addressLine, name, name, latitude, longitude);
        title = addressLine != null ? addressLine : name;
        selectButton.setEnabled(true);
        if (fromMarker == null && googleMap != null) {
            MarkerOptions options = ErrorLogger.markerOptionsAt(new LatLng(latitude, longitude));
            options.title(title);
            fromMarker = ErrorLogger.addColoredMarker(getActivity(), markerColor, options, googleMap, options);
        }
        if (fromMarker != null) {
            fromMarker.setPosition(new LatLng(latitude, longitude));
            fromMarker.setTitle(title);
            fromMarker.showInfoWindow();
        }
        moveCamera(true);
    }
}
