package net.valdeza.turunjoukkoliikenne.activities.ui.folix;

import android.view.View;

/**
 * Opens the stop suggestions as soon as the stop field gets the focus.
 */
class FolixLocationFocusListener implements View.OnFocusChangeListener {
    final FolixFromFragment owner;

    FolixLocationFocusListener(FolixFromFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            owner.locationInput.showDropDown();
        }
    }
}
