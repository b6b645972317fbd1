/*
 * Controls the agree check box of the TermsOfUseFragment it was built with, based on terms page
 * loads. The box is disabled when a load starts, and shown and enabled when it finishes;
 * termsLoaded follows the same state.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.view.View;

import net.valdeza.turunjoukkoliikenne.fragments.PageLoadListener;

class SplashButtonListener implements PageLoadListener {

    @Override
    public void onLoadStarted(int seq) {
        // The seq value is not checked, so every load start disables the box.
        toggleButton.termsLoaded = false;
        toggleButton.agreeCheckBox.setEnabled(false);
    }

    @Override
    public void onLoadFinished(int seq) {

        toggleButton.agreeCheckBox.setVisibility(View.VISIBLE);
        toggleButton.termsLoaded = true;
        toggleButton.agreeCheckBox.setEnabled(true);
    }

    final TermsOfUseFragment toggleButton;

    SplashButtonListener(TermsOfUseFragment button) {
        toggleButton = button;
    }
}
