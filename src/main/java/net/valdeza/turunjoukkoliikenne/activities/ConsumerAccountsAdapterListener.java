package net.valdeza.turunjoukkoliikenne.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import api.PaymentManager;
import api.model.Account;

import net.valdeza.turunjoukkoliikenne.adapters.AccountClickListener;

final class ConsumerAccountsAdapterListener implements AccountClickListener {

    final ConsumerAccountsActivity activity;

    ConsumerAccountsAdapterListener(ConsumerAccountsActivity consumerAccountsActivity) {
        this.activity = consumerAccountsActivity;
    }

    @Override
    public void onAccountClick(Account account, View view) {
        // Taps on unselectable accounts are ignored, and so is any tap while delete mode is on.
        if (activity.accountsAdapter.isSelectable(account) && !activity.accountsAdapter.isDeleteMode()) {

            // With dontChangeDefault set, the chosen account goes back to the caller instead of
            // becoming the default.
            if (activity.dontChangeDefault) {

                Intent intent = new Intent();
                activity.selectedAccount = account;
                intent.putExtra("SELECTED_ACCOUNT", account);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();

            } else {

                // Progress is shown before the request. AccountSelectCallback dismisses it when
                // the result arrives, whether it succeeded or not.
                activity.showProgress();
                PaymentManager.getInstance().setDefaultAccount(new AccountSelectCallback(this, account), account, "force_skip_cache");
            }
        }
    }

    @Override
    public void onAccountDelete(Account account, View view) {
        // No confirmation is asked here, unlike the dialog path in ConsumerAccountsRemoveListener.
        activity.showProgress();
        ConsumerAccountsActivity.removeAccount(activity, account);
    }

}
