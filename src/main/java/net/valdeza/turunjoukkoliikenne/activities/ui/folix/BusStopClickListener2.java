package net.valdeza.turunjoukkoliikenne.activities.ui.folix;

import android.view.View;

class BusStopClickListener2
    implements View.OnClickListener
{

    final FolixToFragment hostFragment;

    @Override
    public void onClick(View view)
    {
        // Clicks do nothing while no selection listener is set.
        if(hostFragment.selectionListener != null)
        {
            // orderListener must be a WizardActivityHolder, or this cast throws
            // ClassCastException. Opens the location step with the activity's current origin.
            FolixOrderWizardActivity activity = ((WizardActivityHolder)hostFragment.orderListener).activity;
            FolixOrderWizardActivity.showFragment(activity, activity.createLocationStepFragment(true, activity.origin), "BusStop", false);
        }
    }

    BusStopClickListener2(FolixToFragment foldfragment)
    {
        hostFragment = foldfragment;
    }
}
