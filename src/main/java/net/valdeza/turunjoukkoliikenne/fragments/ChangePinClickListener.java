/*
 * Forwards each tap to openChangePin of the settings fragment it was built with; it keeps no state
 * of its own.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import android.view.View;

/**
 * Opens the PIN change.
 */
class ChangePinClickListener implements View.OnClickListener {
    final VirtualUserSettingsFragment fragment;

    ChangePinClickListener(VirtualUserSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.openChangePin();
    }
}
