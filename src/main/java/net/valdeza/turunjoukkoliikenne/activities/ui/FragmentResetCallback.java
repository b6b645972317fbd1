package net.valdeza.turunjoukkoliikenne.activities.ui;

import api.callbacks.ActionCallback;
import api.model.PurchaseResult;

/**
 * Failure and cancellation alike reset mPosted, so neither leaves it stuck at true.
 */
class FragmentResetCallback implements ActionCallback {
    final ProductsListFragment fragment;

    FragmentResetCallback(ProductsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onError(PurchaseResult purchaseResult) {
        fragment.mPosted = false;
        return true;
    }

    @Override
    public void onCancel() {
        fragment.mPosted = false;
    }
}
