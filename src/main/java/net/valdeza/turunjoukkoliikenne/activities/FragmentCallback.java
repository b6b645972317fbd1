package net.valdeza.turunjoukkoliikenne.activities;

import android.view.View;

import net.valdeza.turunjoukkoliikenne.fragments.PageLoadListener;

final class FragmentCallback implements PageLoadListener {
    final TermsOfUseActivity activity;

    FragmentCallback(TermsOfUseActivity termsOfUseActivity) {
        this.activity = termsOfUseActivity;
    }

    @Override
    public void onLoadStarted(int position) {
        // While a page loads, the terms count as not accepted and the checkbox is disabled.
        activity.termsAccepted = false;
        activity.agreeCheckBox.setEnabled(false);
    }

    @Override
    public void onLoadFinished(int position) {
        // After loading, the checkbox is shown checked but stays disabled, so acceptance is set
        // only by code.
        activity.agreeCheckBox.setVisibility(View.VISIBLE);
        activity.termsAccepted = true;
        activity.agreeCheckBox.setEnabled(false);
        activity.agreeCheckBox.setChecked(true);
    }
}
