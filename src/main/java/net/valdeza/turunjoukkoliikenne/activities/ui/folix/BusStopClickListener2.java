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
            // orderListener must be a MapOrderHandler, or this cast throws
            // ClassCastException. Opens the location step with the activity's current origin.
            FolixOrderWizardActivity activity = ((MapOrderHandler)hostFragment.orderListener).activity;
            activity.showFragment(activity.createLocationStepFragment(true, activity.origin), "BusStop");
        }
    }

    BusStopClickListener2(FolixToFragment foldfragment)
    {
        hostFragment = foldfragment;
    }
}
