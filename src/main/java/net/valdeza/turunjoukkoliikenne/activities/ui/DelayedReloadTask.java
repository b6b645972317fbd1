/*
 * Runnable posted by the view model's shop-info refresh. Unless the view model is destroyed, it
 * requests products bypassing the cache, and its RefreshCallback schedules the next run.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import api.PaymentManager;

class DelayedReloadTask implements Runnable {
    final MainActivityViewModel viewModel;

    DelayedReloadTask(MainActivityViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void run() {
        if (!viewModel.destroyed) {
            PaymentManager.getInstance().requestProducts(new RefreshCallback(this), "force_skip_cache");
        }
    }
}
