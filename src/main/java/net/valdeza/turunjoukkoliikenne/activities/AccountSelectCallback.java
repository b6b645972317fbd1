/*
 * Receives the result of a default-account change started from the accounts list. On success it
 * hands the chosen account to ConsumerAccountsActivity.selectAccount. It reaches the activity
 * through the stored listener's activity field, and it dismisses the activity's progress on every
 * path.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.util.Log;

import api.model.Account;
import api.model.PurchaseResult;
import api.purchase.ErrorCallback;

import net.valdeza.turunjoukkoliikenne.utils.ErrorDialogHelper;

final class AccountSelectCallback implements ErrorCallback {
    final ConsumerAccountsAdapterListener listener;
    final Account account;

    AccountSelectCallback(ConsumerAccountsAdapterListener listener, Account account) {
        this.listener = listener;
        this.account = account;
    }

    @Override
    public boolean onComplete(PurchaseResult result) {
        // Status 0 counts as failure. Progress is dismissed and the error dialog's return value is
        // passed back.
        if (result.getStatus() == 0) {
            listener.activity.dismissProgress();
            return ErrorDialogHelper.showError(listener.activity.getSupportFragmentManager(), listener.activity, result);
        }

        // Any exception thrown by selectAccount is only logged. Progress is still dismissed
        // afterwards, and true is returned.
        try {
            ConsumerAccountsActivity.selectAccount(listener.activity, account);
        } catch (Exception e) {
            Log.e("AccountsActivity", "Exception", e);
        }

        listener.activity.dismissProgress();
        return true;
    }
}
