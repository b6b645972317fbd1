package net.valdeza.turunjoukkoliikenne.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import api.error.ErrorDetails;
import api.error.ErrorMapper;
import api.model.PurchaseResult;

import net.payiq.tickets.R;
import net.valdeza.turunjoukkoliikenne.dialogs.DialogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Shared screen helpers: the error dialog for a failed request (a network failure gets the
 * no-connection dialog, any other error its own title and message), the error text alone,
 * background images loaded with Picasso, and opening "geo" and "url" links.
 */
public final class ErrorDialogHelper {

    private static final String TAG = "ErrorDialogHelper";

    private ErrorDialogHelper() {
    }

    /**
     * Shows the error that result carries. Returns true when a dialog was shown, false when the
     * result has no message to show, so the caller can show its own.
     */
    public static boolean showError(FragmentManager fm, Context context, PurchaseResult result) {
        ErrorDetails details = ErrorMapper.fromResult(result);
        if (details.getErrorType() == ErrorDetails.TYPE_NETWORK) {
            DialogUtils.showMessage(fm, R.string.dlg_bad_connection_title, R.string.dlg_bad_connection_message);
            return true;
        }
        String message = getErrorMessage(details, context);
        if (message == null || message.isEmpty()) {
            return false;
        }
        String title = details.getTitle();
        if (title == null || title.isEmpty()) {
            title = context.getString(R.string.dlg_common_title_error);
        }
        DialogUtils.showMessage(fm, title, message);
        return true;
    }

    /** Same as showError. */
    public static boolean handleError(FragmentManager fm, Context context, PurchaseResult result) {
        return showError(fm, context, result);
    }

    /** Same as showError. */
    public static boolean show(FragmentManager fm, Context context, PurchaseResult result) {
        return showError(fm, context, result);
    }

    /** Same as showError. */
    public static boolean showErrorDialog(FragmentManager fm, Context context, PurchaseResult result) {
        return showError(fm, context, result);
    }

    /** Same as showError. */
    public static boolean showPurchaseError(FragmentManager fm, Context context, PurchaseResult result) {
        return showError(fm, context, result);
    }

    /** Same as showError. */
    public static boolean showResultError(FragmentManager fm, Context context, PurchaseResult result) {
        return showError(fm, context, result);
    }

    /**
     * The text to show for details: the no-connection message for a network error, otherwise
     * the error's own message (or its description when it has no message).
     */
    public static String getErrorMessage(ErrorDetails details, Context context) {
        if (details == null) {
            return null;
        }
        if (details.getErrorType() == ErrorDetails.TYPE_NETWORK && context != null) {
            return context.getString(R.string.dlg_bad_connection_message);
        }
        return details.getUserMessage();
    }

    /** Same as getErrorMessage. */
    public static String getErrorText(ErrorDetails details, Context context) {
        return getErrorMessage(details, context);
    }

    /** Loads the image at url into imageView with the given network policy. */
    public static void loadImage(Context context, ImageView imageView, String url, NetworkPolicy policy) {
        loadImage(context, imageView, url, policy, false);
    }

    /**
     * Loads the image at url into imageView. retry marks a second attempt: a failed first
     * attempt is tried once more without the cache (see ImageLoadCallback).
     */
    public static void loadImage(Context context, ImageView imageView, String url, NetworkPolicy policy,
                                 boolean retry) {
        if (imageView == null || url == null || url.isEmpty()) {
            return;
        }
        try {
            Picasso.get().load(url).networkPolicy(policy)
                    .into(new ImageLoadCallback(imageView, retry, context, url));
        } catch (Exception e) {
            Log.w(TAG, "loadImage: " + e.getMessage());
        }
    }

    /** Same as loadImage. */
    public static void loadBackgroundImage(Context context, ImageView imageView, String url,
                                           NetworkPolicy policy) {
        loadImage(context, imageView, url, policy);
    }

    /**
     * The window behind a screen's background image gets the app's background colour, which
     * shows until the image is loaded.
     */
    public static void setupBackground(Activity activity) {
        if (activity != null) {
            activity.getWindow().setBackgroundDrawableResource(R.color.app_back_color);
        }
    }

    /** The status bar gets the app's status bar colour (see AppHelpers.setStatusBarColor). */
    public static void setupStatusBar(Activity activity) {
        android.support.v4.media.session.AppHelpers.setStatusBarColor(activity, R.color.statusBarColor);
    }

    /** Both setupStatusBar and setupBackground, for screens with a background image. */
    public static void setupWindow(Activity activity) {
        setupStatusBar(activity);
        setupBackground(activity);
    }

    /**
     * The display items of a product ready to be shown: entries that are not objects are left
     * out, and a "title", "text" or "value" given per language ({"fi": .., "en": ..}) becomes the
     * text of the context's language (else English, else the first one).
     */
    public static JSONArray prepareDisplayItems(Context context, JSONArray items, JSONObject product) {
        JSONArray prepared = new JSONArray();
        if (items == null) {
            return prepared;
        }
        String language = context != null
                ? context.getResources().getConfiguration().getLocales().get(0).getLanguage() : "en";
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null) {
                continue;
            }
            try {
                JSONObject copy = new JSONObject(item.toString());
                for (String key : new String[] {"title", "text", "value"}) {
                    JSONObject texts = copy.optJSONObject(key);
                    if (texts != null) {
                        String text = texts.optString(language, texts.optString("en", ""));
                        if (text.isEmpty() && texts.keys().hasNext()) {
                            text = texts.optString(texts.keys().next(), "");
                        }
                        copy.put(key, text);
                    }
                }
                prepared.put(copy);
            } catch (org.json.JSONException e) {
                Log.w(TAG, "prepareDisplayItems: " + e.getMessage());
            }
        }
        return prepared;
    }

    /** The dialog of activity was dismissed: the activity closes. */
    public static void onActivityDismissed(Activity activity) {
        if (activity != null) {
            activity.finish();
        }
    }

    /** Opens the location in link's "value" in a map app; a bare value gets the geo: scheme. */
    public static void openGeo(Activity activity, JSONObject link) {
        String value = link.optString("value");
        if (!value.startsWith("geo:")) {
            value = "geo:" + value;
        }
        openUri(activity, value);
    }

    /** Opens the address in link's "value" in the browser. */
    public static void openUrl(Activity activity, JSONObject link) {
        openUri(activity, link.optString("value"));
    }

    private static void openUri(Activity activity, String uri) {
        if (activity == null || uri.isEmpty()) {
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no activity for " + uri);
        }
    }

    /**
     * An Address with the given first address line, feature name, locality and coordinates.
     */
    public static Address createAddress(String addressLine, String featureName, String locality,
            double latitude, double longitude) {
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, addressLine);
        address.setFeatureName(featureName);
        address.setLocality(locality);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return address;
    }

    /**
     * The points of an area or route JSON: its "points" array of {"latitude", "longitude"}.
     * Empty for null or when the array is missing.
     */
    private static ArrayList<LatLng> getPoints(JSONObject json) {
        ArrayList<LatLng> points = new ArrayList<>();
        JSONArray array = json != null ? json.optJSONArray("points") : null;
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject point = array.optJSONObject(i);
                if (point != null && point.has("latitude") && point.has("longitude")) {
                    points.add(new LatLng(point.optDouble("latitude"), point.optDouble("longitude")));
                }
            }
        }
        return points;
    }

    /**
     * The bounds that hold every point of the area JSON, or null when it has no points.
     */
    public static LatLngBounds getBounds(JSONObject areaJson) {
        ArrayList<LatLng> points = getPoints(areaJson);
        if (points.isEmpty()) {
            return null;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : points) {
            builder.include(point);
        }
        return builder.build();
    }

    /**
     * The bounds of the "area" a product's details JSON holds, or null without one.
     */
    public static LatLngBounds getMapBounds(JSONObject details) {
        return details != null ? getBounds(details.optJSONObject("area")) : null;
    }

    /**
     * Draws the outline of the area JSON on the map as a closed line.
     */
    public static void drawOnMap(JSONObject areaJson, GoogleMap map, Context context) {
        ArrayList<LatLng> points = getPoints(areaJson);
        if (points.isEmpty() || map == null) {
            return;
        }
        PolylineOptions options = new PolylineOptions()
                .color(ContextCompat.getColor(context, R.color.green))
                .width(6f);
        for (LatLng point : points) {
            options.add(point);
        }
        options.add(points.get(0));
        map.addPolyline(options);
    }

    /**
     * Draws the points of the route JSON on the map as one line, in their order.
     */
    public static void drawRoute(JSONObject routeJson, GoogleMap map, Context context) {
        ArrayList<LatLng> points = getPoints(routeJson);
        if (points.isEmpty() || map == null) {
            return;
        }
        PolylineOptions options = new PolylineOptions()
                .color(ContextCompat.getColor(context, R.color.blue))
                .width(8f);
        for (LatLng point : points) {
            options.add(point);
        }
        map.addPolyline(options);
    }

    /**
     * The addresses of one type ("trip_from", "trip_to", "default_trip_from"...) in a location
     * list JSON: its "location" array of {"type", "normalized", "name", "city", "latitude",
     * "longitude"}. Empty when there are none.
     */
    public static ArrayList<Address> getAddresses(JSONObject locationsJson, String type) {
        ArrayList<Address> addresses = new ArrayList<>();
        JSONArray array = locationsJson != null ? locationsJson.optJSONArray("location") : null;
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject location = array.optJSONObject(i);
                if (location != null && type.equals(location.optString("type"))) {
                    addresses.add(createAddress(location.optString("normalized"),
                            location.optString("name"), location.optString("city"),
                            location.optDouble("latitude"), location.optDouble("longitude")));
                }
            }
        }
        return addresses;
    }
}
