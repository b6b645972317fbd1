package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.view.View;

/**
 * The bus service switch of ServiceAlertsFragment; the fragment's shared handler does the work.
 */
class BusSwitchListener implements View.OnClickListener {
    final ServiceAlertsFragment fragment;

    BusSwitchListener(ServiceAlertsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        ServiceAlertsFragment.handleSwitchClick(fragment, view);
    }
}
