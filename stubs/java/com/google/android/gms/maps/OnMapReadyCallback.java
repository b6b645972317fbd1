// A plain stand-in for the Google Maps API (play-services-maps), which needs Google Play services
// that this build runs without. Only the members the app uses are here.
package com.google.android.gms.maps;

/** Handed the map once SupportMapFragment has its view. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
