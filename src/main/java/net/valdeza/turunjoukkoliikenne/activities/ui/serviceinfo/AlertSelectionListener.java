package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

/**
 * Alert taps on ServiceAlertsFragment: a tap on an alert's image opens it in ImageZoomActivity.
 * Taps on the row only expand it, which the adapter does itself.
 */
class AlertSelectionListener implements ItemActionListener {
    final ServiceAlertsFragment fragment;

    AlertSelectionListener(ServiceAlertsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAction(JSONObject alert, View view) {
        openImage(fragment, alert, view);
    }

    /**
     * Does nothing unless the view is an image and the alert has an image address.
     */
    static void openImage(Fragment fragment, JSONObject alert, View view) {
        String url = alert != null ? alert.optString("image") : "";
        if (view instanceof ImageView && url.length() > 0 && fragment.getActivity() != null) {
            Intent intent = new Intent(fragment.getActivity(), ImageZoomActivity.class);
            intent.putExtra("ImageUrl", url);
            fragment.startActivity(intent);
        }
    }
}
