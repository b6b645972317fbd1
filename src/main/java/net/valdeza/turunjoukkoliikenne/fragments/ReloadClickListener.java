/*
 * Restarts the app through VirtualUserSettingsFragment.restartApp when the attached view is
 * clicked.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {
    final VirtualUserSettingsFragment fragment;

    ReloadClickListener(VirtualUserSettingsFragment virtualUserSettingsFragment) {
        this.fragment = virtualUserSettingsFragment;
    }

    @Override
    public void onClick(View view) {
        VirtualUserSettingsFragment.restartApp(this.fragment);
    }
}
