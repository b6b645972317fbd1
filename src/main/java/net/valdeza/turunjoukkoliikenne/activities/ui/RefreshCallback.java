/*
 * Completion callback for DelayedReloadTask's product request; every outcome schedules the next
 * shop-info refresh, which keeps that loop going.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import api.model.PurchaseResult;
import api.purchase.ErrorCallback;

class RefreshCallback implements ErrorCallback {
    final DelayedReloadTask task;

    RefreshCallback(DelayedReloadTask task) {
        this.task = task;
    }

    @Override
    public boolean onComplete(PurchaseResult purchaseResult) {
        task.viewModel.scheduleShopInfoRefresh();
        return true;
    }
}
