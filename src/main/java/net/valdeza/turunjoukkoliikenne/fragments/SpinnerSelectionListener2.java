/*
 * Passes each spinner selection's position to VirtualUserSettingsFragment.onLanguageSelected.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import android.view.View;
import android.widget.AdapterView;

class SpinnerSelectionListener2 implements AdapterView.OnItemSelectedListener {
    final VirtualUserSettingsFragment fragment;

    SpinnerSelectionListener2(VirtualUserSettingsFragment virtualUserSettingsFragment) {
        this.fragment = virtualUserSettingsFragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        VirtualUserSettingsFragment.onLanguageSelected(this.fragment, i);
    }

    /**
     * Clearing the selection has no effect.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
