/*
 * Listener for the activation success dialog; it posts navigation value 6 to the fragment's view
 * model, ignoring which button was pressed.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.content.DialogInterface;

class NavigateBackClickListener implements DialogInterface.OnClickListener {
    final ActivationCodeFragment fragment;

    NavigateBackClickListener(ActivationCodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.viewModel.getNavigation().setValue(6);
    }
}
