/*
 * Shows the confirmation step of a travel order: the from and to addresses as text and as map
 * markers, plus a list of pickup times. onCreateView inflates the layout, wires the two buttons
 * and the time list, and requests the map asynchronously through MapReadyCallback. setAddresses
 * and updatePickupTimes push data in from outside. fitMapBounds frames the markers, either when
 * called directly or again through the fitPending flag. Lifecycle calls are forwarded to the
 * embedded map fragment.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.location.Address;
import android.os.Bundle;
import android.support.v4.media.session.AppHelpers;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import common.map.marker.util.ErrorLogger;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import app.util.ClockSource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import net.valdeza.turunjoukkoliikenne.activities.AddressSelectionListener;
import net.valdeza.turunjoukkoliikenne.adapters.PickupTimeAdapter;
import net.payiq.tickets.R;

public class TravelOrderConfirmFragment extends Fragment implements AddressSelectionListener {
    /**
     * Latest addresses given to setAddresses, kept so onCreateView can fill the text fields when
     * the view is built later.
     */
    Address fromAddress;
    Address toAddress;
    IndexListener listener;
    private SupportMapFragment mapFragment;
    GoogleMap googleMap = null;
    /**
     * When true, setAddresses and onResume refit the camera to the markers.
     */
    boolean fitPending = false;
    /**
     * Tint for the to marker; the from marker is created green.
     */
    private int markerColor = R.color.blue;

    private TextView fromText;
    private TextView toText;
    private ListView pickupTimeList = null;
    private AppCompatButton selectFromButton;
    private AppCompatButton selectToButton;

    private Marker fromMarker = null;
    private Marker toMarker = null;

    /**
     * Pickup times as long values parsed by updatePickupTimes; this same list object is handed to
     * the adapter.
     */
    List pickupTimes = new ArrayList();

    PickupTimeAdapter pickupAdapter;

    TimeSelectListener timeListener;

    @Override
    public void setAddresses(Address from, Address to) {
        if (null != from) {
            this.fromAddress = from;
            String place = fromAddress.getAddressLine(0);
            fromText.setText(place);

            double lat = fromAddress.getLatitude();
            double lng = fromAddress.getLongitude();
            LatLng point = new LatLng(lat, lng);

            if (fromMarker != null) {
                fromMarker.setPosition(point);
                fromMarker.setTitle(fromAddress.getAddressLine(0));
            } else {
                GoogleMap gMap = this.googleMap;
                if (gMap != null) {
                    MarkerOptions options = ErrorLogger.markerOptionsAt(point);
                    options.title(fromAddress.getAddressLine(0));
                    options.icon(AppHelpers.defaultMarkerForColor(this.getActivity(), R.color.green));
                    fromMarker = gMap.addMarker(options);
                }
                if (fromMarker != null) {
                    fromMarker.showInfoWindow();
                }
            }
        }

        if (null != to) {
            this.toAddress = to;
            String place = toAddress.getAddressLine(0);
            toText.setText(place);

            double lat = toAddress.getLatitude();
            double lng = toAddress.getLongitude();
            LatLng point = new LatLng(lat, lng);

            if (toMarker != null) {
                toMarker.setPosition(point);
                toMarker.setTitle(toAddress.getAddressLine(0));
            } else {
                GoogleMap gMap = this.googleMap;
                if (gMap != null) {
                    MarkerOptions options = ErrorLogger.markerOptionsAt(point);
                    options.title(toAddress.getAddressLine(0));
                    toMarker = ErrorLogger.addTintedMarker(this.getActivity(), markerColor, options, gMap, options);
                }
                if (toMarker != null) {
                    toMarker.showInfoWindow();
                }
            }
        }

        // With a from address but no to address, the to marker is placed at the from position and
        // titled with the from address.
        if (toAddress == null && toMarker == null && fromAddress != null) {
            double lat = fromAddress.getLatitude();
            double lng = fromAddress.getLongitude();
            final LatLng point = new LatLng(lat, lng);

            GoogleMap gMap = googleMap;
            if (gMap != null) {
                MarkerOptions options = ErrorLogger.markerOptionsAt(point);
                options.title(fromAddress.getAddressLine(0));
                toMarker = ErrorLogger.addTintedMarker(this.getActivity(), markerColor, options, gMap, options);
                toMarker.showInfoWindow();
            }
        }

        if (fitPending )
            fitMapBounds(false);
    }

    /**
     * Each entry of newList must be a String timestamp, which ClockSource turns into a long. The
     * list is cleared and refilled in place before the adapter is told to redraw. pickupAdapter is
     * created in onCreateView, so this must follow view creation.
     */
    public void updatePickupTimes(List newList) {
        this.pickupTimes.clear();

        final SimpleDateFormat sdm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        sdm.setTimeZone(TimeZone.getDefault());

        for (int i=0;i<newList.size();i++) {
            String ts = (String) newList.get(i);
            long time = ClockSource.getInstance().parseTimestamp(ts);
            this.pickupTimes.add(time);
        }

        this.pickupAdapter.notifyDataSetChanged();
    }

    public void setListener(IndexListener listener) {
        this.listener = listener;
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
        View formView = inflater.inflate(R.layout.fragment_travel_order_confirm, container, false);

        fromText = (TextView)formView.findViewById(R.id.fromPlace);
        toText = (TextView)formView.findViewById(R.id.toPlace);

        // Addresses set before the view existed are shown here; an empty first address line leaves
        // the layout's text as it is.
        if ( null != fromAddress
                && fromAddress.getAddressLine(0).length() > 0 ) {
            fromText.setText(fromAddress.getAddressLine(0));
        }

        if ( null != toAddress
                && toAddress.getAddressLine(0).length() > 0 ) {
            toText.setText(toAddress.getAddressLine(0));
        }

        pickupTimeList = formView.findViewById(R.id.pickup_time_list);

        // The map lives in a child fragment; when it is absent, the async map request and every
        // lifecycle forward to it are skipped.
        this.mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);

        selectFromButton = (AppCompatButton)formView.findViewById(R.id.btnSelectFrom);
        selectFromButton.setOnClickListener(new ClearSearchClickListener(this));

        selectToButton = (AppCompatButton)formView.findViewById(R.id.btnSelectTo);
        selectToButton.setOnClickListener(new ClearListClickListener(this));

        // The adapter receives the pickupTimes list and an IdSelectionListener bound to this
        // fragment.
        this.pickupAdapter = new PickupTimeAdapter(this.getActivity(), this.pickupTimes, new IdSelectionListener(this));
        pickupTimeList.setAdapter(this.pickupAdapter);

        // The map arrives asynchronously; until googleMap is set, setAddresses creates no markers.
        if (this.mapFragment != null)
            mapFragment.getMapAsync(new MapReadyCallback(this));

        return formView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        if (this.mapFragment != null) mapFragment.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The map fragment receives the pause, resume, start and low-memory callbacks from here as
        // well.
        if (this.mapFragment != null) mapFragment.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (this.mapFragment != null) {
            mapFragment.onResume();

            if (fitPending)
                fitMapBounds(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (this.mapFragment != null) mapFragment.onStart();
    }

    public void setTimeListener(TimeSelectListener timeListener) {
        this.timeListener = timeListener;
    }

    /**
     * Frames both markers, or the one that exists, with a margin. animate chooses animateCamera
     * over an immediate moveCamera, and nothing moves while googleMap is null.
     */
    public void fitMapBounds(boolean animate) {
        // LatLngBounds.Builder.build throws on an empty builder, so with no marker there is
        // nothing to frame.
        if (toMarker == null && fromMarker == null)
            return;

        LatLngBounds.Builder bb = new LatLngBounds.Builder();
        if (fromMarker != null) bb.include(fromMarker.getPosition());
        if (toMarker != null) bb.include(toMarker.getPosition());

        LatLngBounds latLngBoundsOrigin = bb.build();

        // The box is widened by about 0.005 degrees to the south, west and east and 0.008 to the
        // north, which also gives a single marker a non-empty area. Example: one marker at 60.450,
        // 22.270 gives corners near 60.445, 22.265 and 60.458, 22.275.
        LatLng southWest = new LatLng(latLngBoundsOrigin.southwest.latitude - 0.005f, latLngBoundsOrigin.southwest.longitude - 0.005f);
        LatLng northEast = new LatLng(latLngBoundsOrigin.northeast.latitude + 0.008f, latLngBoundsOrigin.northeast.longitude + 0.005f);

        LatLngBounds.Builder bb2 = new LatLngBounds.Builder();
        bb2.include(northEast);
        bb2.include(southWest);

        LatLngBounds latLngBounds = bb2.build();

        Resources r = this.getResources();
        // Padding comes from the smaller screen dimension. For example, 1080×1920 gives 1080,
        // halved to 540, times 0.4 gives 216 px.
        int screen_area = Math.min(r.getDisplayMetrics().widthPixels, r.getDisplayMetrics().heightPixels);
        int padding = (int)(((screen_area / 2) * 0.4));

        CameraUpdate paddedBounds = CameraUpdateFactory.newLatLngBounds(latLngBounds, padding);

        if (googleMap != null) {
            if (animate) googleMap.animateCamera(paddedBounds);
            else googleMap.moveCamera(paddedBounds);
        }
    }
}
