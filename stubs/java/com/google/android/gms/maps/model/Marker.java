// A plain stand-in for the Google Maps API (play-services-maps), which needs Google Play services
// that this build runs without. Only the members the app uses are here.
package com.google.android.gms.maps.model;

/**
 * A marker on a map. It keeps its position, title, icon and whether its info window shows; remove()
 * takes it off its map. Made by GoogleMap.addMarker.
 */
public final class Marker {
    /** Told when a marker is removed, so its map can drop it. */
    public interface RemoveHook {
        void onRemoved(Marker marker);
    }

    private final String id;
    private final RemoveHook hook;
    private LatLng position;
    private String title;
    private BitmapDescriptor icon;
    private boolean infoWindowShown;
    private boolean removed;

    /** Stand-in only: GoogleMap.addMarker calls this. */
    public Marker(String id, MarkerOptions options, RemoveHook hook) {
        this.id = id;
        this.hook = hook;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.icon = options.getIcon();
    }

    public String getId() {
        return id;
    }

    public void remove() {
        if (!removed) {
            removed = true;
            infoWindowShown = false;
            if (hook != null) {
                hook.onRemoved(this);
            }
        }
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void showInfoWindow() {
        if (!removed) {
            infoWindowShown = true;
        }
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    @Override
    public String toString() {
        return "Marker{" + id + ", " + position + ", title=" + title + "}";
    }
}
