package net.valdeza.turunjoukkoliikenne.activities.ui.folix;

import net.valdeza.turunjoukkoliikenne.fragments.TimeSelectListener;

/**
 * Stores the wanted departure time and asks the backend for the pick-up times.
 */
class RouteStartCallback implements TimeSelectListener {
    final FolixOrderWizardActivity activity;

    RouteStartCallback(FolixOrderWizardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeSelected(long time) {
        activity.timestamp = time;
        activity.submitLocations();
    }
}
