package net.valdeza.turunjoukkoliikenne.activities;

import net.valdeza.turunjoukkoliikenne.fragments.TimeSelectListener;

/**
 * The time asked for on page 2 becomes the travel time, and the available pickup times for it
 * are queried.
 */
class PickupTimeSelectedCallback implements TimeSelectListener {
    final TravelOrderWizardActivity activity;

    PickupTimeSelectedCallback(TravelOrderWizardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeSelected(long time) {
        activity.travelTimestamp = time;
        activity.requestLocations();
    }
}
