package common.map.marker.util;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Small static helpers shared by the screens: error logging through android.util.Log, message
 * builders and string joins, linear interpolation for animations, and map marker helpers.
 */
public final class ErrorLogger {

    private ErrorLogger() {
    }

    /**
     * Logs e at error level under tag, with message in front of the exception text.
     */
    public static void log(String message, Exception e, String tag) {
        Log.e(tag, message + (e != null ? e.getMessage() : ""), e);
    }

    /**
     * Same as log.
     */
    public static void logError(String message, Exception e, String tag) {
        log(message, e, tag);
    }

    /**
     * Same as log.
     */
    public static void logException(String message, Exception e, String tag) {
        log(message, e, tag);
    }

    /**
     * A StringBuilder that starts with start.
     */
    public static StringBuilder builder(String start) {
        return new StringBuilder(start);
    }

    /**
     * Same as builder.
     */
    public static StringBuilder buildMessage(String start) {
        return builder(start);
    }

    /**
     * Same as builder.
     */
    public static StringBuilder messageBuilder(String start) {
        return builder(start);
    }

    /**
     * Same as builder.
     */
    public static StringBuilder newBuilder(String start) {
        return builder(start);
    }

    /**
     * Same as builder.
     */
    public static StringBuilder startBuilder(String start) {
        return builder(start);
    }

    /**
     * first, separator and second in that order.
     */
    public static String join(String first, String separator, String second) {
        return first + separator + second;
    }

    /**
     * value with prefix in front of it.
     */
    public static String withPrefix(String prefix, String value) {
        return prefix + value;
    }

    /**
     * The value a fraction t of the way from start to end; (end - from) * t + start.
     */
    public static float lerp(float end, float from, float t, float start) {
        return (end - from) * t + start;
    }

    /**
     * New marker options at position.
     */
    public static MarkerOptions markerOptionsAt(LatLng position) {
        return new MarkerOptions().position(position);
    }

    /**
     * Same as markerOptionsAt.
     */
    public static MarkerOptions createMarkerOptions(LatLng position) {
        return markerOptionsAt(position);
    }

    /**
     * Gives options the default marker pin in the hue of the colour resource colorRes, then adds
     * the marker that added describes (callers pass the same options twice) to map.
     */
    public static Marker addColoredMarker(Context context, int colorRes, MarkerOptions options,
                                          GoogleMap map, MarkerOptions added) {
        float[] hsv = new float[3];
        Color.colorToHSV(ContextCompat.getColor(context, colorRes), hsv);
        options.icon(BitmapDescriptorFactory.defaultMarker(hsv[0]));
        return map.addMarker(added);
    }

    /**
     * Same as addColoredMarker.
     */
    public static Marker addTintedMarker(Context context, int colorRes, MarkerOptions options,
                                         GoogleMap map, MarkerOptions added) {
        return addColoredMarker(context, colorRes, options, map, added);
    }

    /**
     * Same as addColoredMarker.
     */
    public static Marker addMarker(Context context, int colorRes, MarkerOptions options,
                                   GoogleMap map, MarkerOptions added) {
        return addColoredMarker(context, colorRes, options, map, added);
    }

    /**
     * Shows the drawable iconRes in the first ImageView inside layout (a switch made of an icon
     * and a label). Does nothing while the fragment is detached or the layout has no ImageView.
     */
    public static void setIcon(Fragment fragment, int iconRes, LinearLayout layout) {
        if (fragment.getContext() == null) {
            return;
        }
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof ImageView) {
                ((ImageView) child).setImageDrawable(ContextCompat.getDrawable(fragment.getContext(), iconRes));
                return;
            }
        }
    }
}
