package net.valdeza.turunjoukkoliikenne.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import api.model.Account;

final class SignAccountDialogListener implements DialogInterface.OnClickListener {
    final ConsumerAccountsActivity activity;
    final Account account;

    SignAccountDialogListener(ConsumerAccountsActivity activity, Account account) {
        this.activity = activity;
        this.account = account;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Positive starts signing the account. Any other button returns the account unsigned as
        // RESULT_OK and closes the screen.
        if (which == DialogInterface.BUTTON_POSITIVE) {

            ConsumerAccountsActivity.signAccount(activity, account);

        } else {

            Intent intent = new Intent();
            intent.putExtra("SELECTED_ACCOUNT", account);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }
}
