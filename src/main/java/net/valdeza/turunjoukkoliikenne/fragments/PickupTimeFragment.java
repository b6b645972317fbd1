/*
 * Shows a pickup order screen: a map with start and destination markers, a date field, a time
 * field and a pickup button. onCreateView binds the views and sends button taps out to an
 * IndexListener (0 for the start, 1 for the destination) and to a TimeSelectListener. The map
 * arrives asynchronously through MapReadyListener, and camera moves wait on mapReady.
 * setAddresses, the AddressSelectionListener entry point, fills the address labels and places or
 * moves the markers on googleMap. getDateTime merges the date part of dateCalendar with the time
 * part of timeCalendar.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.os.Bundle;
import android.support.v4.media.session.AppHelpers;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Marker;

import common.map.marker.util.ErrorLogger;

import java.util.Calendar;
import java.util.Date;

import app.util.ClockSource;

import net.valdeza.turunjoukkoliikenne.activities.AddressSelectionListener;
import net.payiq.tickets.R;

public class PickupTimeFragment extends Fragment implements AddressSelectionListener {

    private SupportMapFragment mapFragment;
    TextView pickupTimeView, pickupDateView;
    AppCompatButton selectFromButton, selectToButton;
    /**
     * Camera fitting in onResume and setAddresses runs only while mapReady is true; setAddresses
     * uses googleMap directly to add markers.
     */
    GoogleMap googleMap = null;
    boolean mapReady = false;
    String dateText;
    String timeText;
    String defaultTimeText;
    String selectText;
    Calendar dateCalendar;
    Calendar timeCalendar;

    IndexListener dateListener;
    TimeSelectListener timeListener;
    DateSelectionCallback pickerCallback;

    /**
     * Created on the first setAddresses that needs them and moved on later calls; reset to null
     * each time the view is created.
     */
    private Marker fromMarker = null;
    private Marker toMarker = null;
    private String pendingText = null;
    /**
     * Color resource for the destination marker; the start marker is always added in green.
     */
    private int markerColor = R.color.blue;
    /**
     * Fallback area for the camera, used only while neither marker exists.
     */
    private LatLngBounds cameraBounds = null;

    private TextView fromPlaceView;
    private TextView toPlaceView;
    Address fromAddress;
    Address toAddress;
    LinearLayout errorLayout;
    Button pickupTimeButton;
    private TextView errorTextView;

    
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_travel_order_date_time, container, false);
        fromPlaceView = (TextView) view.findViewById(R.id.fromPlace);
        toPlaceView = (TextView) view.findViewById(R.id.toPlace);
        errorLayout = (LinearLayout) view.findViewById(R.id.ll_error);
        errorLayout.setVisibility(View.GONE);
        errorTextView = (TextView) view.findViewById(R.id.tv_error);

        // Addresses set before the view existed are shown here; an empty first address line keeps
        // the layout's default label.
        if(fromAddress != null && fromAddress.getAddressLine(0).length() > 0) {
            fromPlaceView.setText(fromAddress.getAddressLine(0));
        }
        if(toAddress != null && toAddress.getAddressLine(0).length() > 0) {
            toPlaceView.setText(toAddress.getAddressLine(0));
        }


        // The map is a child fragment declared in the layout, so it is found through the child
        // fragment manager, not the activity's.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);

        pickupTimeView = (TextView) view.findViewById(R.id.pickup_time);
        pickupTimeButton = (Button) view.findViewById(R.id.btnPickupTime);
        // The button asks for the pickup times: at the chosen date and time, or now when none is
        // chosen yet. With no timeListener set, taps do nothing.
        pickupTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( timeListener != null) {
                    Date chosen = getDateTime();
                    timeListener.onTimeSelected(chosen != null ? chosen.getTime() : ClockSource.getInstance().currentTimeMillis());
                }
            }
        });

        // The button starts labelled with the as-soon-as-possible text, which matches the click
        // handler sending the current time when no date and time are chosen.
        defaultTimeText = getContext().getString(R.string.as_soon_as_possible);
        pickupTimeButton.setText(defaultTimeText);

        selectText = getContext().getString(R.string.select);
        // Tapping the time field opens a picker through TimePickerClickListener, which gets this
        // fragment and the view to update.
        pickupTimeView.setOnClickListener(new TimePickerClickListener(this, pickupTimeView, getContext()));
        
        pickupDateView = (TextView) view.findViewById(R.id.pickup_date);
        dateText = getContext().getString(R.string.set_date);
        pickupDateView.setText(dateText);

        timeText = getContext().getString(R.string.set_time);
        pickupTimeView.setText(timeText);

        selectFromButton = (AppCompatButton) view.findViewById(R.id.btnSelectFrom);
        selectFromButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Index 0 asks the listener to select the start place; the destination button
                // below sends 1.
                if ( dateListener != null) {
                    dateListener.onIndexChanged(0);
                }
            }
        });

        selectToButton = (AppCompatButton) view.findViewById(R.id.btnSelectTo);
        selectToButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ( dateListener != null) {
                    dateListener.onIndexChanged(1);
                }
            }
        });

        // Created with the view, so pickerCallback is null until onCreateView has run. A picked
        // date is shown and kept by ReturnDateListener.
        pickerCallback = new ReturnDateListener(this);

        // Tapping the date field opens a picker through DatePickerClickListener.
        pickupDateView.setOnClickListener(new DatePickerClickListener(this));

        // A new view has a new map, so markers from an earlier view are dropped and setAddresses
        // adds fresh ones to the map delivered below.
        this.fromMarker = null;
        this.toMarker = null;
        mapFragment.getMapAsync(new MapReadyListener(this));

        if (this.pendingText != null && this.pendingText.length() > 0) {
            // pending text is not shown here
        }


        return view;
    }

    public void hideError() {
        errorLayout.setVisibility(View.GONE);
    }

    /**
     * Showing an error also enables the three buttons again so the user can retry; the buttons are
     * touched only once the view exists.
     */
    public void showError(String message) {
        errorTextView.setText(message);
        errorLayout.setVisibility(View.VISIBLE);
        if( pickupTimeButton != null ) {
            pickupTimeButton.setEnabled(true);
            selectFromButton.setEnabled(true);
            selectToButton.setEnabled(true);
        }
    }

    /**
     * Returns null until both calendars are set. Example: dateCalendar on day 5 of month index 2
     * and timeCalendar at 14:30 give that day at 14:30:00 in dateCalendar's year.
     */
    public Date getDateTime() {
        if( dateCalendar == null || timeCalendar == null ) {
            return null;
        }
        int hour = timeCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = timeCalendar.get(Calendar.MINUTE);
        int day = dateCalendar.get(Calendar.DAY_OF_MONTH);
        int month = dateCalendar.get(Calendar.MONTH);
        int year = dateCalendar.get(Calendar.YEAR);
        if( dateCalendar != null && timeCalendar != null ) {
            // Starts from the current instant, so fields not copied here, such as milliseconds and
            // time zone, come from now; seconds are zeroed below.
            Calendar userDate = Calendar.getInstance();
            userDate.set(Calendar.HOUR_OF_DAY, hour);
            userDate.set(Calendar.MINUTE, minute);
            userDate.set(Calendar.DAY_OF_MONTH, day);
            userDate.set(Calendar.MONTH, month);
            userDate.set(Calendar.YEAR, year);
            userDate.set(Calendar.SECOND, 0);
            return userDate.getTime();
        }
        return null;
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
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Lifecycle calls are forwarded to the map fragment.
        mapFragment.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapFragment.onPause();
        // A shown error does not survive a pause.
        errorLayout.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapFragment.onResume();
        // Refits the camera without animation on return to the screen, but only after the map has
        // been delivered.
        if(mapReady) {
            updateCamera(false, true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mapFragment.onStart();
    }
    
    public void setDateListener( IndexListener listener) {
        this.dateListener = listener;
    }
    
    public void setTimeListener( TimeSelectListener listener) {
        this.timeListener = listener;
    }

    /**
     * Fits the camera to the markers, or to cameraBounds when there are none. Padding is 40% of
     * half the shorter screen side: on 1080x1920 pixels, 1080 / 2 = 540 and 540 * 0.4 = 216 px.
     * The no-marker branch always animates, whatever animate says. includeFrom false leaves the
     * start marker out of the bounds.
     */
    public void updateCamera(boolean animate, boolean includeFrom) {
        if (this.toMarker == null && this.fromMarker == null) {
            if(mapReady && this.googleMap != null && this.cameraBounds != null) {
                int h = Math.min(this.getResources().getDisplayMetrics().widthPixels, this.getResources().getDisplayMetrics().heightPixels) / 2;
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(this.cameraBounds, (int) (h * 0.4));
                this.googleMap.animateCamera(cu);
            }
        } else {
            LatLngBounds.Builder boundBuilder = new LatLngBounds.Builder();

            if (this.fromMarker != null && includeFrom) {
                boundBuilder.include(this.fromMarker.getPosition());
            }
            if (this.toMarker != null) {
                boundBuilder.include(this.toMarker.getPosition());
            }

            LatLngBounds bounds = boundBuilder.build();
            int h = Math.min(this.getResources().getDisplayMetrics().widthPixels, this.getResources().getDisplayMetrics().heightPixels) / 2;
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, (int) (h * 0.4));

            // With no map yet, the computed update is discarded.
            if(this.googleMap != null) {
                if (animate) {
                    this.googleMap.animateCamera(cu);
                } else {
                    this.googleMap.moveCamera(cu);
                }
            }
        }
    }

    @Override
    public void setAddresses(Address fromAddr, Address toAddr) {
        // A new address enables the buttons again, as showError does.
        if( pickupTimeButton != null ) {
            pickupTimeButton.setEnabled(true);
            selectFromButton.setEnabled(true);
            selectToButton.setEnabled(true);
        }
        if (fromAddr != null) {
            this.fromAddress = fromAddr;
            fromPlaceView.setText(this.fromAddress.getAddressLine(0));

            LatLng location = new LatLng(this.fromAddress.getLatitude(), this.fromAddress.getLongitude());
            if (this.fromMarker != null) {
                this.fromMarker.setPosition(location);
                this.fromMarker.setTitle(this.fromAddress.getAddressLine(0));
            } else {
                // This path adds a marker to googleMap, so it expects the map to have been
                // delivered already.
                GoogleMap gmap = this.googleMap;
                MarkerOptions peerMarkerOptions = ErrorLogger.createMarkerOptions(location);
                peerMarkerOptions.title(this.fromAddress.getAddressLine(0));
                peerMarkerOptions.icon(AppHelpers.defaultMarkerForColor(this.getActivity(), R.color.green));
                this.fromMarker = gmap.addMarker(peerMarkerOptions);
            }
            // Opening the info window shows the address title above the marker.
            this.fromMarker.showInfoWindow();

        }

        if (toAddr != null) {
            this.toAddress = toAddr;
            toPlaceView.setText(this.toAddress.getAddressLine(0));

            LatLng location = new LatLng(this.toAddress.getLatitude(), this.toAddress.getLongitude());
            if (this.toMarker != null) {
                this.toMarker.setPosition(location);
                this.toMarker.setTitle(this.toAddress.getAddressLine(0));
            } else {
                GoogleMap gmap = this.googleMap;
                MarkerOptions markerOptions = ErrorLogger.createMarkerOptions(location);
                markerOptions.title(this.toAddress.getAddressLine(0));
                // The destination marker is colored with markerColor through
                // ErrorLogger.addColoredMarker.
                this.toMarker = ErrorLogger.addColoredMarker(this.getActivity(), this.markerColor, markerOptions, gmap, markerOptions);
            }
            this.toMarker.showInfoWindow();

        }
        // With no destination chosen yet, a destination-colored marker is placed at the start
        // point; a later destination address then moves this same marker.
        if (this.toAddress == null && this.toMarker == null && this.fromAddress != null) {
            LatLng location = new LatLng(this.fromAddress.getLatitude(), this.fromAddress.getLongitude());
            GoogleMap gmap = this.googleMap;
            MarkerOptions markerOptions = ErrorLogger.createMarkerOptions(location);
            markerOptions.title(this.fromAddress.getAddressLine(0));
            this.toMarker = ErrorLogger.addColoredMarker(this.getActivity(), this.markerColor, markerOptions, gmap, markerOptions);
            this.toMarker.showInfoWindow();
        }
        // Animates so the view slides to the new places; includes both markers.
        if(mapReady) {
            updateCamera(true, true);
        }
    }
}
