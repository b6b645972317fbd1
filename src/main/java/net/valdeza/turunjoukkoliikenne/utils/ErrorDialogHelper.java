package net.valdeza.turunjoukkoliikenne.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import api.error.ErrorDetails;
import api.error.ErrorMapper;
import api.model.PurchaseResult;

import net.payiq.tickets.R;
import net.valdeza.turunjoukkoliikenne.dialogs.DialogUtils;

import org.json.JSONObject;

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
}
