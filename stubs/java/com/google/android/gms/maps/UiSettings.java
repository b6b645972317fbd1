// A plain stand-in for the Google Maps API (play-services-maps), which needs Google Play services
// that this build runs without. Only the members the app uses are here.
package com.google.android.gms.maps;

/** The map's control and gesture switches. The stand-in only keeps them. */
public final class UiSettings {
    private boolean zoomControls = false;
    private boolean compass = true;
    private boolean mapToolbar = true;
    private boolean zoomGestures = true;
    private boolean scrollGestures = true;
    private boolean tiltGestures = true;
    private boolean rotateGestures = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }

    /** Turns zoom, scroll, tilt and rotate gestures on or off together. */
    public void setAllGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
        scrollGestures = enabled;
        tiltGestures = enabled;
        rotateGestures = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbar = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControls;
    }

    public boolean isCompassEnabled() {
        return compass;
    }

    public boolean isZoomGesturesEnabled() {
        return zoomGestures;
    }

    public boolean isScrollGesturesEnabled() {
        return scrollGestures;
    }

    public boolean isTiltGesturesEnabled() {
        return tiltGestures;
    }

    public boolean isRotateGesturesEnabled() {
        return rotateGestures;
    }

    public boolean isMapToolbarEnabled() {
        return mapToolbar;
    }
}
