package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.view.View;

/**
 * The boat service switch of ServiceAlertsFragment; the fragment's shared handler does the work.
 */
class BoatSwitchListener implements View.OnClickListener {
    final ServiceAlertsFragment fragment;

    BoatSwitchListener(ServiceAlertsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        ServiceAlertsFragment.handleSwitchClick(fragment, view);
    }
}
