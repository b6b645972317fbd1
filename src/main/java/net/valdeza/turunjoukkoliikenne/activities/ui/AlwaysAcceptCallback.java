/*
 * Error callback whose onComplete returns true for every result; the view model passed to its
 * constructor is not kept.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import api.model.PurchaseResult;
import api.purchase.ErrorCallback;

class AlwaysAcceptCallback implements ErrorCallback {
    AlwaysAcceptCallback(MainActivityViewModel viewModel) {
    }

    @Override
    public boolean onComplete(PurchaseResult purchaseResult) {
        return true;
    }
}
