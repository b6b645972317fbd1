/*
 * Lets the user choose a start location on a map with a place-autocomplete search box. newInstance
 * seeds the search bounds and location; onCreateView wires the select button, autocomplete and
 * async map callbacks. A pick goes through selectPlace, which builds selectedAddress, enables the
 * select button, moves or creates the single marker and animates the camera to it. googleMap,
 * mapReady and marker are filled in later by callbacks, so the map-touching methods check them
 * first; applyBoundsJson and setBounds are synchronized.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import common.map.marker.util.ErrorLogger;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Marker;

import net.valdeza.turunjoukkoliikenne.activities.AddressSelectionListener;
import net.valdeza.turunjoukkoliikenne.utils.ErrorDialogHelper;
import net.payiq.tickets.R;

import org.json.JSONObject;

public class TravelOrderFromFragment extends Fragment implements AddressSelectionListener {
   /**
    * Last chosen address; written by setAddresses and selectPlace.
    */
   Address selectedAddress;
   private SupportMapFragment mapFragment;
   CustomSupportPlaceAutocompleteFragment placeAutocompleteFragment;
   AppCompatButton selectButton;
   /**
    * Current point: replaced by selectPlace and updateUserLocation, and used by setAddresses as
    * the marker position instead of the given address.
    */
   Location userLocation;
   FinishCallback callback;
   /**
    * Null until the map callback delivers it.
    */
   GoogleMap googleMap = null;
   net.valdeza.turunjoukkoliikenne.fragments.AddressSelectionListener placeListener;
   /**
    * Gates the camera moves in setAddresses and onResume and the drawing in applyBoundsJson.
    */
   boolean mapReady = false;
   /**
    * At most one marker exists: setAddresses removes and replaces it, selectPlace and
    * updateUserLocation move it.
    */
   Marker marker = null;
   String markerTitle = null;
   /**
    * Color resource id handed to ErrorLogger.addMarker.
    */
   int markerColor = R.color.green;
   LatLngBounds bounds = null;
   /**
    * Last JSON passed to applyBoundsJson, kept even when the map was not ready to draw it.
    */
   JSONObject boundsJson = null;
   /**
    * Ensures the JSON is drawn on the map at most once.
    */
   boolean boundsApplied = false;
   /**
    * Receives lastLat and lastLng and is asked to scheduleUpdate whenever updateUserLocation moves
    * the marker.
    */
   MapLocationTracker userLocationTracker = new MapLocationTracker(this, null);

   /**
    * The bounds reach the autocomplete box in onCreateView; the location becomes userLocation.
    */
   public static TravelOrderFromFragment newInstance(LatLngBounds bounds, Location location) {
      TravelOrderFromFragment fragment = new TravelOrderFromFragment();
      fragment.bounds = bounds;
      fragment.userLocation = location;
      return fragment;
   }

   /**
    * Stores the JSON, then draws it only if the map exists, is ready and nothing was drawn yet; a
    * call before the map is ready just stores it. Drawing errors are logged.
    */
   public synchronized void applyBoundsJson(JSONObject json) {
      try {
         this.boundsJson = json;
         if (this.googleMap != null && this.mapReady && !this.boundsApplied) {
            this.boundsApplied = true;
            ErrorDialogHelper.drawOnMap(json, this.googleMap, this.getActivity());
         }
      } catch (Exception exception) {
         Log.e("TravelOrderFromFragment", "Error setting bounds", exception);
      }

   }

   @Override
   public void setAddresses(Address address, Address otherAddress) {
      // A null address skips the marker work but still recenters the camera when the map is ready.
      if (address != null) {
         this.selectedAddress = address;
         // userLocation must be set here, since the marker position is taken from it.
         LatLng position = new LatLng(this.userLocation.getLatitude(), this.userLocation.getLongitude());
         GoogleMap map = this.googleMap;
         MarkerOptions markerOptions = ErrorLogger.createMarkerOptions(position);
         markerOptions.title(this.markerTitle);
         if (map != null) {
            // Remove the old marker first so only one stays on the map.
            if (this.marker != null) {
               this.marker.remove();
            }
            this.marker = ErrorLogger.addMarker(this.getActivity(), this.markerColor, markerOptions, map, markerOptions);
            this.marker.showInfoWindow();
         }
      }

      if (this.mapReady) {
         this.moveCamera(true);
      }

   }

   public void moveCamera(boolean animate) {
      // Without a marker there is nothing to center on, so the camera stays put.
      if (this.marker != null) {
         // A bounds of a single point has that point as its center, so the camera is centered on
         // the marker without changing zoom.
         LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
         boundsBuilder.include(this.marker.getPosition());
         LatLngBounds markerBounds = boundsBuilder.build();
         int widthPixels = this.getResources().getDisplayMetrics().widthPixels;
         int heightPixels = this.getResources().getDisplayMetrics().heightPixels;
         CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(markerBounds.getCenter());
         if (this.googleMap != null) {
            if (animate) {
               this.googleMap.animateCamera(cameraUpdate);
            } else {
               this.googleMap.moveCamera(cameraUpdate);
            }
         }
      }

   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Results are forwarded to the autocomplete child so it receives place-picker results.
      this.placeAutocompleteFragment.onActivityResult(requestCode, resultCode, data);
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
      View view = inflater.inflate(R.layout.fragment_travel_order_from, container, false);
      // Both children come from the inflated layout; the casts need those ids to hold these types.
      this.mapFragment = (SupportMapFragment)this.getChildFragmentManager().findFragmentById(R.id.map);
      this.placeAutocompleteFragment = (CustomSupportPlaceAutocompleteFragment)this.getChildFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);
      if (this.bounds != null) {
         this.placeAutocompleteFragment.setBounds(this.bounds);
      }

      this.selectButton = (AppCompatButton)view.findViewById(R.id.btnSelect);
      // Select stays disabled until selectPlace records a location.
      this.selectButton.setEnabled(false);
      this.selectButton.setOnClickListener(new FromSelectClickListener(this));
      this.placeAutocompleteFragment.setSelectionListener(new FromPlaceSelectionListener(this));
      // The map arrives later via FromMapReadyCallback; until then googleMap is null.
      this.mapFragment.getMapAsync(new FromMapReadyCallback(this));
      // When the view is recreated with a titled selection and a location, the place is selected
      // again and its title shown in the search box.
      if (this.markerTitle != null && this.markerTitle.length() > 0 && this.userLocation != null) {
         this.selectPlace(this.markerTitle, "", this.userLocation.getLatitude(), this.userLocation.getLongitude());
         this.placeAutocompleteFragment.setLocationText(this.markerTitle);
      }

      return view;
   }

   @Override
   public void onDetach() {
      super.onDetach();
   }

   @Override
   public void onLowMemory() {
      super.onLowMemory();
      // Lifecycle events are passed on to the map fragment here and in onPause, onResume and
      // onStart.
      this.mapFragment.onLowMemory();
   }

   @Override
   public void onPause() {
      super.onPause();
      this.mapFragment.onPause();
   }

   @Override
   public void onResume() {
      super.onResume();
      this.mapFragment.onResume();
      // On resume the camera is recentered on the marker without animation.
      if (this.mapReady) {
         this.moveCamera(false);
      }

   }

   @Override
   public void onStart() {
      super.onStart();
      this.mapFragment.onStart();
   }

   public float getZoomLevel() {
      // Falls back to zoom 12 before the map exists.
      return this.googleMap != null ? this.googleMap.getCameraPosition().zoom : 12.0F;
   }

   public void selectPlace(String title, String name, double latitude, double longitude) {
      // title fills the address title; name is passed for two fields.
      this.selectedAddress = ErrorDialogHelper.createAddress(title, name, name, latitude, longitude);
      this.selectButton.setEnabled(true);
      // The chosen point replaces userLocation, so setAddresses and a recreated view use it.
      this.userLocation = new Location("USER");
      this.userLocation.setLatitude(latitude);
      this.userLocation.setLongitude(longitude);
      // The marker is created once; later picks move it.
      if (this.marker == null && this.googleMap != null) {
         MarkerOptions markerOptions = new MarkerOptions();
         markerOptions.position(new LatLng(latitude, longitude));
         markerOptions.title(this.markerTitle);
         GoogleMap map = this.googleMap;
         Context context = this.getActivity();
         int color = this.markerColor;
         this.marker = ErrorLogger.addMarker(context, color, markerOptions, map, markerOptions);
      }

      // If the map is not ready, the marker stays null and only selectedAddress, userLocation and
      // the button change.
      if (this.marker != null) {
         this.marker.setPosition(new LatLng(latitude, longitude));
         this.marker.setTitle(title);
         this.marker.showInfoWindow();
      }

      this.moveCamera(true);
   }

   /**
    * userLocation always changes; the marker, tracker and camera only move when both map and
    * marker exist.
    */
   public void updateUserLocation(Location location) {
      this.userLocation = location;
      if (this.googleMap != null && this.marker != null) {
         this.marker.setPosition(new LatLng(location.getLatitude(), this.userLocation.getLongitude()));
         // The marker shows the raw location with no title, and select is disabled since this is
         // not a picked place.
         this.marker.setTitle("");
         this.marker.hideInfoWindow();
         this.userLocationTracker.lastLat = this.userLocation.getLatitude();
         this.userLocationTracker.lastLng = this.userLocation.getLongitude();
         this.userLocationTracker.scheduleUpdate();
         // Zoom 12 matches the getZoomLevel default.
         CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(this.marker.getPosition(), 12.0F);
         this.googleMap.animateCamera(cameraUpdate);
         this.selectButton.setEnabled(false);
      }
   }

   /**
    * Null bounds are stored but change nothing else; errors from the map are logged.
    */
   public synchronized void setBounds(LatLngBounds newBounds) {
      this.bounds = newBounds;
      if (this.bounds != null) {
         try {
            if (this.placeAutocompleteFragment != null) {
               this.placeAutocompleteFragment.setBounds(newBounds);
            }

            // The camera follows the bounds only while no marker is placed, so a chosen place is
            // not panned away; 10 is the padding in pixels, and the camera target is also
            // restricted to the bounds.
            if (this.marker == null && this.googleMap != null) {
               CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(this.bounds, 10);
               this.googleMap.setLatLngBoundsForCameraTarget(this.bounds);
               this.googleMap.animateCamera(cameraUpdate);
            }
         } catch (Exception exception) {
            Log.e("TravelOrderFromFragment", "Error setting bounds", exception);
         }
      }

   }

   public void setCallback(FinishCallback finishCallback) {
      this.callback = finishCallback;
   }

   public void setPlaceListener(net.valdeza.turunjoukkoliikenne.fragments.AddressSelectionListener listener) {
      this.placeListener = listener;
   }
}
