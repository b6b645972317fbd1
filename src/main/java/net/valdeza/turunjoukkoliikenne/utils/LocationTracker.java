package net.valdeza.turunjoukkoliikenne.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import app.util.LocationFinder;

/**
 * Keeps location updates running while the ticket list shows valid tickets (the location goes
 * with ticket actions); updates start only when the location permission is granted.
 */
public class LocationTracker {
    private Activity activity;
    private boolean started = false;

    public void attach(Activity activity) {
        this.activity = activity;
    }

    public void start() {
        if (activity == null || started) {
            return;
        }
        if (activity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || activity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationFinder.getInstance().start(activity);
            started = true;
        }
    }

    public void stop() {
        if (started) {
            LocationFinder.getInstance().stop();
            started = false;
        }
    }
}
