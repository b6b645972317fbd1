/*
 * Login callback used by MainActivityViewModel.fastLogin. Any response marks a login as pending
 * and clears needsRefresh, which stops fastLogin from firing again while loginPending stays true.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import api.callback.ResultCallback;
import api.model.PurchaseResult;

class LoginCallback implements ResultCallback {
    final MainActivityViewModel viewModel;

    LoginCallback(MainActivityViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public boolean onResult(PurchaseResult purchaseResult) {
        viewModel.loginPending = true;
        viewModel.needsRefresh = false;
        return false;
    }

    @Override
    public boolean onError(PurchaseResult purchaseResult) {
        viewModel.loginPending = true;
        viewModel.needsRefresh = false;
        // Only errors are published to the product data, so its observers see the failed result.
        viewModel.getProductData().setValue(purchaseResult);
        return false;
    }
}
