/*
 * Observer that updates a PermissionFragment when a value changes. It shows state 2 for
 * Boolean.TRUE and state 3 otherwise, clears the fallback step and busy flag, marks the fragment
 * as awaiting input, refreshes its permission state and then removes the fragment's stateObserver
 * from the registration step.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.view.View;

import androidx.lifecycle.Observer;

class PermissionStateObserver  implements Observer {

    final PermissionFragment fragment;

    PermissionStateObserver(PermissionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object o) {
        // A null value, or any value not identical to Boolean.TRUE, takes the state-3 branch.
        Boolean enabled = (Boolean) o;
        if (enabled == Boolean.TRUE) {
            fragment.showState(2);
        }
        else {
            fragment.showState(3);
        }
        fragment.permissionText.setVisibility(View.GONE);
        fragment.viewModel.getFallbackStep().setValue( false );
        fragment.busy = false;
        fragment.awaitingInput = true;

        fragment.refreshPermissionState();
        fragment.viewModel.getRegistrationStep().removeObserver(fragment.stateObserver);
    }
}
