package net.valdeza.turunjoukkoliikenne.activities;

import android.widget.CompoundButton;

/**
 * The terms screen's agree checkbox: once the terms page has loaded, OK follows the checkbox.
 */
final class TermsCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final TermsOfUseActivity activity;

    TermsCheckedChangeListener(TermsOfUseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (activity.termsAccepted) {
            activity.okButton.setEnabled(isChecked);
        }
    }
}
