package android.support.v4.media.session;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.text.Spanned;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import api.PaymentManager;
import api.model.FeedbackConfig;
import app.util.ClockSource;
import app.util.LocationFinder;
import sdk.core.api.util.date.DateParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import net.valdeza.turunjoukkoliikenne.utils.AssetPropertyReader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's own static helpers, merged into this one class by the optimiser: getters that read
 * fields of a product JSON, small view and text helpers, request references and logging.
 */
public final class AppHelpers {

    private static final String TAG = "AppHelpers";

    // Request code of the location permission request made by requestPermissions.
    private static final int PERMISSION_REQUEST_CODE = 1;

    private AppHelpers() {
    }

    // ---- Product JSON ----

    /** Base price string of the product, or "" when it has none. */
    public static String getPrice(JSONObject product) {
        return product.optString("price", "");
    }

    /** Currency of the product prices, or "". */
    public static String getCurrency(JSONObject product) {
        return product.optString("currency", "");
    }

    /** VAT value of the product, or "". */
    public static String getVat(JSONObject product) {
        return product.optString("vat", "");
    }

    /**
     * Price string for one account (type or id): the entry under that key in "prices", or the
     * base price when the product has no own price for it.
     */
    public static String getPriceForAccount(JSONObject product, String account) {
        JSONObject prices = product.optJSONObject("prices");
        if (prices != null && account != null && prices.has(account)) {
            return prices.optString(account, getPrice(product));
        }
        return getPrice(product);
    }

    /** Id of the product, used in the logo cache key. */
    public static String getProductId(JSONObject product) {
        return product.optString("id", "");
    }

    /** Validity of the product in seconds, or -1 when none is given. */
    public static long getValiditySeconds(JSONObject product) {
        return product.optLong("validity", -1);
    }

    /** End of validity in milliseconds, read from the "validto" time text, or 0 when none is given. */
    public static long getValidToMillis(JSONObject product) {
        return DateParser.parse(product.optString("validto"));
    }

    /** True for a period product, which carries a period validity of its own. */
    public static boolean isPeriodProduct(JSONObject product) {
        return product.has("periodvalidity");
    }

    /** Period validity of the product in seconds, or -1 when none is given. */
    public static long getPeriodValiditySeconds(JSONObject product) {
        return product.optLong("periodvalidity", -1);
    }

    /** Numeric custom attributes of the product by key; empty when it has none. */
    public static HashMap<String, Number> getNumericAttributes(JSONObject product) {
        HashMap<String, Number> result = new HashMap<>();
        JSONObject attributes = product.optJSONObject("attributes");
        if (attributes == null) {
            return result;
        }
        Iterator<String> keys = attributes.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = attributes.opt(key);
            if (value instanceof Number) {
                result.put(key, (Number) value);
            }
        }
        return result;
    }

    /** The option keys of the product, each with its "key" and list of "values". */
    public static JSONArray getOptions(JSONObject product) {
        return product.optJSONArray("options");
    }

    /** The price rules (variants) of the product, each with an "id" and one value per key. */
    public static JSONArray getPriceRules(JSONObject product) {
        return product.optJSONArray("rules");
    }

    // ---- Feedback ----

    /** True when the config offers a single feedback target instead of a choice. */
    public static boolean isSingleFeedbackTarget(FeedbackConfig config) {
        return config == null || config.getItems().length() <= 1;
    }

    /**
     * Url and description of the first feedback item that has a url. "[user]" in the url is
     * replaced with the user key. The map is empty when no item has a url.
     */
    public static HashMap<String, String> getFeedbackUrlAndDescription(FeedbackConfig config, String userKey) {
        HashMap<String, String> result = new HashMap<>();
        if (config == null) {
            return result;
        }
        JSONArray items = config.getItems();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null) {
                continue;
            }
            String url = item.optString("url", "");
            if (url.isEmpty()) {
                continue;
            }
            result.put("url", url.replace("[user]", userKey != null ? Uri.encode(userKey) : ""));
            result.put("description", item.optString("description", ""));
            break;
        }
        return result;
    }

    // ---- Requests ----

    /**
     * A new request reference "kind_time" from the app clock. The description is only logged, so
     * the reference can be traced back to the request that used it.
     */
    public static String newRequestReference(String kind, String description) {
        String reference = kind + "_" + ClockSource.getInstance().currentTimeMillis();
        Log.i(TAG, "reference " + reference + ": " + description);
        return reference;
    }

    /** Request options holding only a new reference, see newRequestReference. */
    public static HashMap<String, String> newRequestOptions(String kind, String description) {
        HashMap<String, String> options = new HashMap<>();
        options.put("reference", newRequestReference(kind, description));
        return options;
    }

    /** The current app language code. */
    public static String getLanguage() {
        return PaymentManager.getInstance().getLanguage();
    }

    /** Splits a comma separated list, dropping blank entries. */
    public static List<String> splitCommaList(String list) {
        ArrayList<String> result = new ArrayList<>();
        for (String entry : list.split(",")) {
            String value = entry.trim();
            if (!value.isEmpty()) {
                result.add(value);
            }
        }
        return result;
    }

    // ---- App start ----

    /** Starts location lookups with the given context. */
    public static void startLocationFinder(Context context) {
        LocationFinder.getInstance().start(context);
    }

    /** Lets paused location lookups run again. */
    public static void resumeLocationFinder() {
        LocationFinder.getInstance().resume();
    }

    /**
     * Sets up the payment manager for a region: the context, and the region configuration's api
     * url and shop credentials (as the region selector sets them). An empty code selects the
     * default configuration; when no region is stored yet (the single-region case), that
     * configuration's region and file name are stored as the selected region.
     */
    public static void setUpPaymentManagerForRegion(Activity activity, String regionCode) {
        PaymentManager pm = PaymentManager.getInstance();
        pm.attachContext(activity.getApplicationContext());
        Properties config = AssetPropertyReader.getInstance()
                .findConfigForRegion(regionCode == null || regionCode.isEmpty() ? null : regionCode);
        String apiUrl = config != null ? config.getProperty("api_url") : null;
        if (apiUrl != null && !apiUrl.isEmpty()) {
            pm.setShopCredentials(apiUrl, config.getProperty("shop_id"), config.getProperty("shop_password"));
            if (!pm.isRegionSelected() && config.getProperty("region") != null) {
                pm.setRegion(config.getProperty("region"));
                pm.setConfigFileName(config.getProperty("filename"));
            }
        }
    }

    /** Asks the user for the given permissions. */
    public static void requestPermissions(Activity activity, List permissions) {
        String[] requested = new String[permissions.size()];
        for (int i = 0; i < requested.length; i++) {
            requested[i] = String.valueOf(permissions.get(i));
        }
        ActivityCompat.requestPermissions(activity, requested, PERMISSION_REQUEST_CODE);
    }

    // ---- Views and text ----

    /** Colours the status bar of the activity with the given colour resource. */
    public static void setStatusBarColor(Activity activity, int colorRes) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }

    /** HTML text as styled text, see HtmlCompat.fromHtml. */
    public static Spanned fromHtmlOrEmpty(String source, int flags) {
        return HtmlCompat.fromHtml(source != null ? source : "", flags);
    }

    /** A default map marker in the hue of the given colour resource. */
    public static BitmapDescriptor defaultMarkerForColor(Context context, int colorRes) {
        float[] hsv = new float[3];
        Color.colorToHSV(ContextCompat.getColor(context, colorRes), hsv);
        return BitmapDescriptorFactory.defaultMarker(hsv[0]);
    }

    /** The first address found at the position, or null when there is none. */
    public static Address getFirstAddressAt(Context context, double latitude, double longitude) {
        if (context == null) {
            return null;
        }
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                return addresses.get(0);
            }
        } catch (IOException | IllegalArgumentException e) {
            Log.e(TAG, "reverse geocoding failed", e);
        }
        return null;
    }
}
