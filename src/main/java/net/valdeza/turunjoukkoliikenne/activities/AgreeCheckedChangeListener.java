package net.valdeza.turunjoukkoliikenne.activities;

import android.view.View;
import android.widget.CompoundButton;

/**
 * The terms' OK button is usable only while the agree box is checked.
 */
final class AgreeCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final LoanActivity activity;
    final View okButton;

    AgreeCheckedChangeListener(LoanActivity loanActivity, View button) {
        this.activity = loanActivity;
        this.okButton = button;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        okButton.setEnabled(isChecked);
    }
}
