/*
 * Passes an index change from a step selector to the travel order wizard's static setPage, so
 * picking a step moves the wizard to that page.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import net.valdeza.turunjoukkoliikenne.fragments.IndexListener;

class StepSelectListener implements IndexListener
{
    final TravelOrderWizardActivity wizard;

    StepSelectListener(TravelOrderWizardActivity parent)
    {
        wizard = parent;
    }

    @Override
    public void onIndexChanged(int index)
    {
        TravelOrderWizardActivity.setPage(wizard, index);
    }
}
