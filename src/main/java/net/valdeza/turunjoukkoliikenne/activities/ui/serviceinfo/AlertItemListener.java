package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.view.View;

import org.json.JSONObject;

/**
 * Listener of an adapter ServiceAlertsFragment builds before its view exists. It handles taps as
 * AlertSelectionListener does.
 */
class AlertItemListener implements ItemActionListener {
    final ServiceAlertsFragment fragment;

    AlertItemListener(ServiceAlertsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAction(JSONObject alert, View view) {
        AlertSelectionListener.openImage(fragment, alert, view);
    }
}
