package net.valdeza.turunjoukkoliikenne.activities;

import android.view.View;

final class AddAccountClickListener implements View.OnClickListener {
    final ConsumerAccountsActivity activity;

    AddAccountClickListener(ConsumerAccountsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The addingAccount flag stops a second add flow from starting while one is already
        // running.
        if (!activity.addingAccount) {
            activity.startAddAccount();
        }
    }
}
