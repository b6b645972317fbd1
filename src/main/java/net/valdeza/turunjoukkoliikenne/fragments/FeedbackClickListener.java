/*
 * Passes every tap on to openFeedback of the held settings fragment, so the logic for opening the
 * form stays in that fragment.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import android.view.View;

/**
 * Opens the feedback form.
 */
class FeedbackClickListener implements View.OnClickListener {
    final VirtualUserSettingsFragment fragment;

    FeedbackClickListener(VirtualUserSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.openFeedback();
    }
}
