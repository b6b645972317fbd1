/*
 * Lets the user choose a destination once an origin is known. It shows the origin as text, offers
 * a place autocomplete and keeps origin and destination markers on a map. newInstance stores the
 * bounds and the origin. onCreateView fills in the origin text, passes the bounds to the
 * autocomplete, wires its selection listener and both buttons, and requests the map through
 * MapReadyListener. Addresses arrive through setAddresses or showToAddress; these update the
 * markers and refit the camera with moveCamera. onDetach clears mapReady, after which
 * setAddresses, setBounds and drawRoute only store values and update views.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.folix;

import android.content.Context;
import android.location.Address;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class FolixToFragment extends Fragment implements AddressSelectionListener {
    private AppCompatButton selectToButton;
    private AppCompatButton selectFromButton;
    private Marker fromMarker = null;
    private SupportMapFragment mapFragment;
    private TextView fromPlaceView;
    private int markerColor = R.color.blue;

    GoogleMap googleMap = null;
    /**
     * Checked before map work in onResume, setBounds, drawRoute and setAddresses; onDetach clears
     * it.
     */
    boolean mapReady = false;
    Address toAddress;
    CustomSupportPlaceAutocompleteFragment placeFragment;
    /**
     * Destination marker. While no destination exists, setAddresses may first place it at the
     * origin, and it is moved when a destination arrives.
     */
    Marker toMarker = null;
    Address fromAddress;
    /**
     * When non-empty and toAddress is also set, onCreateView replays showToAddress with this text
     * and puts it in the autocomplete.
     */
    String address = null;
    LatLngBounds bounds = null;
    JSONObject route = null;
    /**
     * Zoom level moveCamera uses when centering on the destination marker.
     */
    float zoom = 12;
    OrderListener orderListener;
    SelectionListener selectionListener;
    EventListener eventListener = new EventListener(this, null);
    public static FolixToFragment newInstance(LatLngBounds bounds, Address fromAddress) {
        FolixToFragment myFragment = new FolixToFragment();
        myFragment.bounds = bounds;
        myFragment.fromAddress = fromAddress;
        return myFragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapFragment.onResume();
        if (mapReady) {
            moveCamera(false,  false);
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
     * Always stores the bounds. Once the map is ready, it also passes them to the autocomplete
     * and, if no destination marker exists yet, animates to them with 10 px padding and limits the
     * camera target to them. Exceptions are logged.
     */
    public synchronized void setBounds(LatLngBounds bounds) {
        try {
            this.bounds = bounds;
            if ((bounds != null) && mapReady) {
                placeFragment.setBounds(bounds);
                if (toMarker == null) {
                    if (googleMap != null) {
                        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(this.bounds, 10);
                        googleMap.animateCamera(cu);
                        googleMap.setLatLngBoundsForCameraTarget(bounds);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("FolixToFragment", "Error setting bounds", e);
        }
    }

    public void setOrderListener(OrderListener orderListener) {
        this.orderListener = orderListener;
    }

    boolean routeDrawn = false;
    /**
     * Stores every route but draws at most one. Because routeDrawn is set before drawing, later
     * routes, and a retry after a failed draw, are only stored.
     */
    public synchronized void drawRoute(JSONObject route) {
        try {
            this.route = route;
            if (googleMap != null && mapReady) {
                if (!routeDrawn) {
                    routeDrawn = true;
                    ErrorDialogHelper.drawRoute(route, googleMap, getActivity());
                }
            }
        } catch (Exception e) {
            Log.e("FolixToFragment", "Error setting bounds", e);
        }
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * A null argument leaves that side untouched. A non-null origin enables the origin button and
     * shows its first address line; with the map ready it also moves the green origin marker, or
     * creates one. A non-null destination likewise moves or creates the destination marker in
     * markerColor. Markers are only created or moved while the map is ready.
     */
    @Override
    public void setAddresses(Address fromAddress, Address toAddress) {
        if (fromAddress != null) {
            this.fromAddress = fromAddress;
            if (selectFromButton != null)
                selectFromButton.setEnabled(true);
            if (fromPlaceView != null)
                fromPlaceView.setText(this.fromAddress.getAddressLine(0));
            if (googleMap != null && mapReady) {
                LatLng from = new LatLng(this.fromAddress.getLatitude(), this.fromAddress.getLongitude());
                if (fromMarker != null) {
                    fromMarker.setPosition(from);
                    fromMarker.setTitle(this.fromAddress.getAddressLine(0));
                } else {
                    MarkerOptions options = ErrorLogger.markerOptionsAt(from);
                    options.title(this.fromAddress.getAddressLine(0));
                    options.icon(android.support.v4.media.session.AppHelpers.defaultMarkerForColor(getActivity(), R.color.green));
                    fromMarker = googleMap.addMarker(options);
                }
                fromMarker.showInfoWindow();
            }
        }
        if (toAddress != null) {
            this.toAddress = toAddress;
            if (googleMap != null && mapReady) {
                LatLng to = new LatLng(toAddress.getLatitude(), this.toAddress.getLongitude());
                if (toMarker != null) {
                    toMarker.setPosition(to);
                    toMarker.setTitle(this.toAddress.getAddressLine(0));
                } else {
                    MarkerOptions options = ErrorLogger.markerOptionsAt(to);
                    options.title(this.toAddress.getAddressLine(0));
                    toMarker = ErrorLogger.addColoredMarker(getActivity(), markerColor, options, googleMap, options);
                }
                toMarker.showInfoWindow();
            }
        }
        // With no destination yet, the destination marker is placed on the origin. This gives
        // moveCamera, which frames only that marker here, a point to center on, and a later
        // destination moves this same marker.
        if (googleMap != null && mapReady) {
            if (this.toAddress == null && this.toMarker == null) {
                if (this.fromAddress != null) {
                    LatLng to = new LatLng(this.fromAddress.getLatitude(), this.fromAddress.getLongitude());
                    MarkerOptions options = ErrorLogger.markerOptionsAt(to);
                    options.title(this.fromAddress.getAddressLine(0));
                    toMarker = ErrorLogger.addColoredMarker(getActivity(), markerColor, options, googleMap, options);
                    toMarker.showInfoWindow();
                }
            }
            moveCamera(false,  false);
        }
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
        this.mapReady = false;
        super.onDetach();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_folix_order_to, container, false);
        fromPlaceView = rootView.findViewById(R.id.fromPlace);
        // The origin text is shown only when its first address line is non-empty.
        if (this.fromAddress != null && this.fromAddress.getAddressLine(0).length() > 0) {
            fromPlaceView.setText(this.fromAddress.getAddressLine(0));
        }

        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        placeFragment = (CustomSupportPlaceAutocompleteFragment) getChildFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);
        if (this.bounds != null) {
            placeFragment.setBounds(this.bounds);
        }

        selectFromButton = rootView.findViewById(R.id.btnSelectFrom);
        // Both buttons start disabled. setAddresses enables the origin button and showToAddress
        // the destination button.
        selectFromButton.setEnabled(false);
        selectFromButton.setOnClickListener(new BusStopClickListener2(this));
        selectToButton = rootView.findViewById(R.id.btnSelectTo);
        selectToButton.setEnabled(false);
        selectToButton.setOnClickListener(new DateTimeClickListener(this));

        placeFragment.setSelectionListener(new FromPlaceSelectionListener(this));

        mapFragment.getMapAsync(new MapReadyListener(this));
        // When a destination text and address are already held, they are shown again:
        // showToAddress re-enables the destination button, and the autocomplete gets the text. A
        // marker is made here only if googleMap is already set.
        if (this.address != null && this.address.length() > 0 && this.toAddress != null) {
            showToAddress(this.address, "", toAddress.getLatitude(), toAddress.getLongitude());
            placeFragment.setLocationText(this.address);
        }

        return rootView;
    }

    /**
     * Builds the destination Address through ErrorDialogHelper.createAddress, passing city in two
     * argument positions, and enables the destination button. It creates the destination marker
     * when the map exists and none is present, then moves, retitles and opens that marker and
     * animates the camera. It must run after onCreateView, because selectToButton is used without
     * a null check.
     */
    public void showToAddress(String address, String city, double lat, double lng) {
        toAddress = ErrorDialogHelper.createAddress(address, city, city, lat, lng);
        selectToButton.setEnabled(true);
        if (toMarker == null && googleMap != null) {
            MarkerOptions options = new MarkerOptions();
            options.position(new LatLng(lat, lng));
            // This title, taken from the address field, is replaced just below by the address
            // parameter.
            options.title(this.address);
            toMarker = ErrorLogger.addColoredMarker(getActivity(), markerColor, options, googleMap, options);
        }
        if (this.toMarker != null) {
            this.toMarker.setPosition(new LatLng(lat, lng));
            this.toMarker.setTitle(address);
            this.toMarker.showInfoWindow();
        }
        moveCamera(true,  false);
    }

    /**
     * padToOffsets controls whether the origin counts. Only when it is true and no destination
     * marker exists is the origin included, and then the bounds are fitted with padding of a tenth
     * of the screen width (108 px on a 1080 px display). Otherwise the camera centers on the
     * destination marker at zoom. With false and only an origin marker, nothing is included and
     * build() throws IllegalStateException, so such callers need a destination marker. With no
     * markers at all, the camera animates to the stored bounds once the map is ready.
     */
    public void moveCamera(boolean animate, boolean padToOffsets) {
        LatLngBounds bounds;
        if (toMarker != null || fromMarker != null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            boolean shortRange = false;
            if (fromMarker != null && padToOffsets && toMarker == null) {
                builder.include(this.fromMarker.getPosition());
                shortRange = true;
            }
            if (toMarker != null) {
                builder.include(this.toMarker.getPosition());
            }

            // Calculate the bounds to include the markers
            bounds = builder.build();
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;
            int padding = (int) (width * 0.1);
            CameraUpdate cu = null;
            if (shortRange) {
                cu = CameraUpdateFactory.newLatLngZoom(bounds.getCenter(), zoom);
                cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
            } else {
                cu = CameraUpdateFactory.newLatLngZoom(bounds.getCenter(), zoom);
            }
            if (googleMap != null) {
                if (animate) {
                    googleMap.animateCamera(cu);
                } else {
                    googleMap.moveCamera(cu);
                }
            }
        } else {
            if (mapReady && googleMap != null && this.bounds != null) {
                CameraUpdate cu = null;
                cu = CameraUpdateFactory.newLatLngBounds(this.bounds, 10);
                googleMap.animateCamera(cu);
            }
        }
    }
}
