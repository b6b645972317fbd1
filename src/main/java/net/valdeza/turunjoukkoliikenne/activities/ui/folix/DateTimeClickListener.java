/*
 * On click, if the owning FolixToFragment has a selection listener, copies the fragment's
 * toAddress into the wizard activity's destination and shows a new route-step fragment tagged
 * DateTime.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.folix;

import android.location.Address;
import android.view.View;

class DateTimeClickListener implements View.OnClickListener {
    final FolixToFragment owner;

    @Override
    public void onClick(View view) {
        if (owner.selectionListener != null) {
            SelectionListener listener = owner.selectionListener;
            Address address = owner.toAddress;
            // The listener must be a MapSelectionHandler or the cast throws. toAddress must be
            // non-null, because the calls below dereference it.
            MapSelectionHandler handler = (MapSelectionHandler) listener;
            handler.activity.destination = address;
            handler.activity.destination.getAddressLine(0);
            handler.activity.destination.getPremises();
            handler.activity.destination.getLatitude();
            handler.activity.destination.getLongitude();
            FolixOrderWizardActivity activity = handler.activity;
            activity.showFragment(activity.createRouteStepFragment(), "DateTime");
        }
    }

    DateTimeClickListener(FolixToFragment fragment) {
        owner = fragment;
    }
}
