/*
 * Maps each permission the app requests to the string resource used as its heading in the
 * permission screens.
 */
package net.valdeza.turunjoukkoliikenne;

import android.Manifest;

import net.payiq.tickets.R;

import java.util.HashMap;

/**
 * The name shown to the user for each permission the app asks for.
 */
public final class PermissionLabels {
    /**
     * Both location permissions map to the same heading. A permission not listed here looks up to
     * null.
     */
    private static final HashMap<String, Integer> labels = new HashMap<>();

    static {
        labels.put(Manifest.permission.CAMERA, R.string.permissions_header_camera);
        labels.put(Manifest.permission.ACCESS_FINE_LOCATION, R.string.permissions_header_location);
        labels.put(Manifest.permission.ACCESS_COARSE_LOCATION, R.string.permissions_header_location);
    }

    private PermissionLabels() {
    }

    /**
     * Returns the shared map itself, so a caller's change affects every later lookup.
     */
    public static HashMap<String, Integer> getLabels() {
        return labels;
    }
}
