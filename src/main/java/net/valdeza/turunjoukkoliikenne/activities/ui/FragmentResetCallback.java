package net.valdeza.turunjoukkoliikenne.activities.ui;

import api.callback.ActionCallback;
import api.product.PurchaseResult;

/**
 * Failure and cancellation alike reset refreshPosted, so neither leaves it stuck at true.
 */
class FragmentResetCallback implements ActionCallback {
    final ProductsListFragment fragment;

    FragmentResetCallback(ProductsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onFailed(PurchaseResult purchaseResult) {
        fragment.refreshPosted = false;
        return true;
    }

    @Override
    public void onCancelled() {
        fragment.refreshPosted = false;
    }
}
