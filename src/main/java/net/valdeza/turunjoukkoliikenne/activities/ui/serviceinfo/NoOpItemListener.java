package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.view.View;

import org.json.JSONObject;

/**
 * Taps on service rows are ignored, and no reference to the fragment is kept.
 */
class NoOpItemListener implements ItemActionListener {

    /**
     * Creates an item listener that doesn't do anything when you click services.
     */
    NoOpItemListener(ServiceInfoFragment outerThis) {
    }

    @Override
    public void onAction(JSONObject service, View view) {
        // Nothing
    }
}
