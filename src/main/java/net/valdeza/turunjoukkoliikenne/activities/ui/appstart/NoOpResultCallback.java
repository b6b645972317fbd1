package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import api.purchase.ErrorCallback;
import api.model.PurchaseResult;

/**
 * Stateless shared callback that passes each result on to LoginSelectFragment and always returns
 * true.
 */
public final class NoOpResultCallback implements ErrorCallback {
    public static final NoOpResultCallback INSTANCE = new NoOpResultCallback();

    private NoOpResultCallback() {
    }

    @Override
    public final boolean onResult(PurchaseResult result) {
        LoginSelectFragment.access$400(result);
        return true;
    }
}
