/*
 * Runnable scheduled after an accepted coupon. It calls updateTransactions with the
 * force_skip_cache option and sends the result to ReloadCallback.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.shareable;

import android.support.v4.media.session.AppHelpers;

import api.PaymentManager;
import api.purchase.SettingsStore;

class TransactionsReloadTask implements Runnable {
    final ShareableViewModel viewModel;

    TransactionsReloadTask(ShareableViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void run() {
        // Same guard as CouponRequestTask. CouponCallback clears requestInFlight before this task
        // is scheduled.
        if ((!viewModel.busy) && (!viewModel.requestInFlight)) {
            viewModel.requestInFlight = true;

            SettingsStore settings = PaymentManager.getInstance().getSettingsStore();
            settings.updateTransactions(new ReloadCallback(viewModel), AppHelpers.newRequestReference("user_update","Transactions update share ticket force_skip_cache") , "force_skip_cache");
        }
    }
}
