// A plain stand-in for the Google Maps API (play-services-maps), which needs Google Play services
// that this build runs without. Only the members the app uses are here.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A map without tiles. It keeps its camera (target and zoom, held inside the min/max zoom
 * preferences and the camera-target bounds), its markers, its padding, its UiSettings and its
 * listeners. moveCamera and animateCamera change the camera at once and then, posted to the main
 * looper, tell the camera listeners: onCameraMoveStarted(REASON_DEVELOPER_ANIMATION), onCameraMove,
 * onCameraIdle. Newly made by SupportMapFragment for each of its views.
 *
 * <p>Test entries that the real API does not have (there is no user to touch this map):
 * {@link #simulateMapClick(LatLng)} is a tap on the map at a point and reaches the
 * OnMapClickListener; {@link #simulateCameraGesture(LatLng)} is the user dragging the map to a new
 * target, reported with REASON_GESTURE. Both call the listeners at once, on the caller's thread.
 */
public final class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private static final float DEFAULT_MIN_ZOOM = 2f;
    private static final float DEFAULT_MAX_ZOOM = 21f;

    private final View view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private int markerCount;

    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), DEFAULT_MIN_ZOOM);
    private float minZoom = DEFAULT_MIN_ZOOM;
    private float maxZoom = DEFAULT_MAX_ZOOM;
    private LatLngBounds targetBounds;
    private int padLeft;
    private int padTop;
    private int padRight;
    private int padBottom;

    private OnMapClickListener clickListener;
    private OnCameraMoveStartedListener moveStartedListener;
    private OnCameraMoveListener moveListener;
    private OnCameraIdleListener idleListener;

    /** The map drawn in view (whose size is used by newLatLngBounds); view may be null. */
    GoogleMap(View view) {
        this.view = view;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        applyCamera(update);
    }

    /** Same as moveCamera: the stand-in does not animate. */
    public void animateCamera(CameraUpdate update) {
        applyCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        Marker marker = new Marker("m" + (markerCount++), options, new Marker.RemoveHook() {
            @Override
            public void onRemoved(Marker m) {
                markers.remove(m);
            }
        });
        markers.add(marker);
        return marker;
    }

    /** Draws a line through the options' points; the stand-in keeps it in getPolylines. */
    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    /** Test entry: the lines drawn so far. */
    public List<Polyline> getPolylines() {
        return polylines;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        moveStartedListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        moveListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padLeft = left;
        padTop = top;
        padRight = right;
        padBottom = bottom;
    }

    public void setMinZoomPreference(float zoom) {
        minZoom = zoom;
        if (maxZoom < minZoom) {
            maxZoom = minZoom;
        }
        setCamera(camera.target, camera.zoom);
    }

    public void setMaxZoomPreference(float zoom) {
        maxZoom = zoom;
        if (minZoom > maxZoom) {
            minZoom = maxZoom;
        }
        setCamera(camera.target, camera.zoom);
    }

    /** Keeps the camera's target inside bounds from now on; null lifts the limit. */
    public void setLatLngBoundsForCameraTarget(LatLngBounds bounds) {
        targetBounds = bounds;
        setCamera(camera.target, camera.zoom);
    }

    /** Test entry (not in the real API): a tap on the map at point, passed to the OnMapClickListener. */
    public void simulateMapClick(LatLng point) {
        if (clickListener != null) {
            clickListener.onMapClick(point);
        }
    }

    /**
     * Test entry (not in the real API): the user drags the map so that its centre is at target.
     * Calls onCameraMoveStarted(REASON_GESTURE), then moves the camera, then onCameraMove and
     * onCameraIdle, all at once. Ignored when scroll gestures are off.
     */
    public void simulateCameraGesture(LatLng target) {
        if (!uiSettings.isScrollGesturesEnabled()) {
            return;
        }
        if (moveStartedListener != null) {
            moveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_GESTURE);
        }
        setCamera(target, camera.zoom);
        if (moveListener != null) {
            moveListener.onCameraMove();
        }
        if (idleListener != null) {
            idleListener.onCameraIdle();
        }
    }

    private void applyCamera(CameraUpdate update) {
        switch (update.kind) {
            case CameraUpdate.TARGET:
                setCamera(update.target, camera.zoom);
                break;
            case CameraUpdate.TARGET_ZOOM:
                setCamera(update.target, update.zoom);
                break;
            default:
                int width = update.width;
                int height = update.height;
                if (width <= 0 || height <= 0) {
                    width = viewWidth() - padLeft - padRight;
                    height = viewHeight() - padTop - padBottom;
                }
                setCamera(update.bounds.getCenter(), fitZoom(update.bounds, width, height, update.padding));
                break;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (moveStartedListener != null) {
                    moveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
                }
                if (moveListener != null) {
                    moveListener.onCameraMove();
                }
                if (idleListener != null) {
                    idleListener.onCameraIdle();
                }
            }
        });
    }

    private void setCamera(LatLng target, float zoom) {
        LatLng t = target;
        if (targetBounds != null && !targetBounds.contains(t)) {
            double lat = Math.max(targetBounds.southwest.latitude, Math.min(targetBounds.northeast.latitude, t.latitude));
            double lng = t.longitude;
            LatLng probe = new LatLng(targetBounds.southwest.latitude, lng);
            if (!targetBounds.contains(probe)) {
                double toWest = Math.abs(lng - targetBounds.southwest.longitude);
                double toEast = Math.abs(lng - targetBounds.northeast.longitude);
                lng = Math.min(toWest, 360 - toWest) <= Math.min(toEast, 360 - toEast)
                        ? targetBounds.southwest.longitude : targetBounds.northeast.longitude;
            }
            t = new LatLng(lat, lng);
        }
        float z = Math.max(minZoom, Math.min(maxZoom, zoom));
        camera = new CameraPosition(t, z, camera.tilt, camera.bearing);
    }

    /**
     * The largest zoom at which bounds fits into width x height pixels less padding on each side, in
     * the Web Mercator projection where the world is 256 dp wide at zoom 0.
     */
    private float fitZoom(LatLngBounds bounds, int width, int height, int padding) {
        float density = density();
        double w = Math.max(1, width - 2 * padding) / density;
        double h = Math.max(1, height - 2 * padding) / density;
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lngSpan < 0) {
            lngSpan += 360;
        }
        double latFraction = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
        double zoom = Double.POSITIVE_INFINITY;
        if (lngSpan > 0) {
            zoom = Math.min(zoom, log2(w * 360.0 / (256.0 * lngSpan)));
        }
        if (latFraction > 0) {
            zoom = Math.min(zoom, log2(h / (256.0 * latFraction)));
        }
        return Double.isInfinite(zoom) ? maxZoom : (float) zoom;
    }

    private static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-85.0, Math.min(85.0, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }

    private DisplayMetrics metrics() {
        return view != null ? view.getResources().getDisplayMetrics() : null;
    }

    private float density() {
        DisplayMetrics m = metrics();
        return m != null && m.density > 0 ? m.density : 1f;
    }

    private int viewWidth() {
        if (view != null && view.getWidth() > 0) {
            return view.getWidth();
        }
        DisplayMetrics m = metrics();
        return m != null ? m.widthPixels : 320;
    }

    private int viewHeight() {
        if (view != null && view.getHeight() > 0) {
            return view.getHeight();
        }
        DisplayMetrics m = metrics();
        return m != null ? m.heightPixels / 3 : 200;
    }
}
