package net.valdeza.turunjoukkoliikenne.activities;

import android.content.DialogInterface;

import api.model.Account;

final class ConsumerAccountsRemoveListener implements DialogInterface.OnClickListener {
    final ConsumerAccountsActivity activity;
    final Account account;

    ConsumerAccountsRemoveListener(ConsumerAccountsActivity activity, Account account) {
        this.activity = activity;
        this.account = account;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Only the positive button removes the account. Progress is shown before the request
        // starts.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            activity.showProgress();
            ConsumerAccountsActivity.removeAccount(activity, account);
        }
    }
}
