package net.valdeza.turunjoukkoliikenne.activities;

import android.view.View;
import android.widget.CheckBox;

/**
 * A tap anywhere on the agree row toggles its check box.
 */
final class AgreeClickListener implements View.OnClickListener {
    final LoanActivity activity;
    final CheckBox agreeBox;

    AgreeClickListener(LoanActivity loanActivity, CheckBox checkBox) {
        this.activity = loanActivity;
        this.agreeBox = checkBox;
    }

    @Override
    public void onClick(View view) {
        agreeBox.toggle();
    }
}
