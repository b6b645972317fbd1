/*
 * Stores each time value chosen in the selector as the travel order wizard's travelTimestamp,
 * replacing the previous value without any check.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import net.valdeza.turunjoukkoliikenne.fragments.LongSelectionListener;

class TimeChangeListener implements LongSelectionListener
{
    final TravelOrderWizardActivity wizard;

    TimeChangeListener(TravelOrderWizardActivity parent)
    {
        wizard = parent;
    }

    @Override
    public void onIdSelected(long t)
    {
        wizard.travelTimestamp = t;
    }
}
