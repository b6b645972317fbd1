package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.view.View;

/**
 * The bike service switch of ServiceAlertsFragment; the fragment's shared handler does the work.
 */
class BikeSwitchListener implements View.OnClickListener {
    final ServiceAlertsFragment fragment;

    BikeSwitchListener(ServiceAlertsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        ServiceAlertsFragment.handleSwitchClick(fragment, view);
    }
}
