/*
 * Runnable posted by scheduleReload that starts one transaction request. It clears the pending
 * cache entry, marks the view model as updating, and asks the settings store for transactions with
 * the given cache tag and a new request reference.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import api.PaymentManager;
import api.purchase.SettingsStore;

class TransactionUpdateTask implements Runnable {
    final MainActivityViewModel viewModel;
    final String tag;

    TransactionUpdateTask(MainActivityViewModel viewModel, String tag) {
        this.viewModel = viewModel;
        this.tag = tag;
    }

    @Override
    public void run() {
        // With the entry null, the next scheduleReload call falls back to the one-hour cap.
        viewModel.getCacheData().setValue(null);
        MainActivityViewModel.setUpdating(viewModel, true);
        SettingsStore settingsStore = PaymentManager.getInstance().getSettingsStore();
        settingsStore.requestTransactions(new TransactionResultCallback(viewModel),
                android.support.v4.media.session.AppHelpers.newRequestReference("user_update", "Transactions update " + tag), tag);
    }
}
