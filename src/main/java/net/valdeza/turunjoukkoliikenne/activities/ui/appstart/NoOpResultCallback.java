package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import api.purchase.ErrorCallback;
import api.model.PurchaseResult;

/**
 * Stateless shared callback that marks each result handled (releases it) and always returns
 * true.
 */
public final class NoOpResultCallback implements ErrorCallback {
    public static final NoOpResultCallback INSTANCE = new NoOpResultCallback();

    private NoOpResultCallback() {
    }

    @Override
    public final boolean onComplete(PurchaseResult result) {
        result.release();
        return true;
    }
}
