/*
 * Purchase action callback that resets the web shop fragment's requestInProgress flag on both
 * error and cancellation; it has no success handling.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import api.callbacks.ActionCallback;
import api.model.PurchaseResult;

class DownloadStateListener implements ActionCallback {
    final WebShopFragment owner;

    DownloadStateListener(WebShopFragment webShopFragment) {
        this.owner = webShopFragment;
    }

    @Override
    public boolean onError(PurchaseResult purchaseResult) {
        owner.requestInProgress = false;
        return true;
    }

    @Override
    public void onCancel() {
        owner.requestInProgress = false;
    }
}
