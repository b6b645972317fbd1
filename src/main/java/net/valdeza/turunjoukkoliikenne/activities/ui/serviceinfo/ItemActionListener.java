package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.view.View;

import org.json.JSONObject;

/**
 * Told when an alert row (the row view) or its image (the image view) is tapped.
 */
public interface ItemActionListener {
    void onAction(JSONObject alert, View view);
}
