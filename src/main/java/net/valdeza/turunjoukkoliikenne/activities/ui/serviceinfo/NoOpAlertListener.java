/*
 * Item action listener used by ServiceInfoFragment that ignores every alert action; the fragment
 * argument is not kept.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.view.View;

import org.json.JSONObject;

class NoOpAlertListener implements ItemActionListener {
    NoOpAlertListener(ServiceInfoFragment fragment) {
    }

    @Override
    public void onAction(JSONObject alert, View view) {
        // Placeholder - does nothing
    }


}
