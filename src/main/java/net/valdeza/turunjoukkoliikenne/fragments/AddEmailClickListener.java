/*
 * Forwards each tap to the settings fragment's openAddVirtualEmail; the listener holds only that
 * fragment and does no work itself.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import android.view.View;

/**
 * Opens adding an email to the anonymous account.
 */
class AddEmailClickListener implements View.OnClickListener {
    final VirtualUserSettingsFragment fragment;

    AddEmailClickListener(VirtualUserSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.openAddVirtualEmail();
    }
}
