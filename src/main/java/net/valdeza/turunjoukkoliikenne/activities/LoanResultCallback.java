package net.valdeza.turunjoukkoliikenne.activities;

import api.model.PurchaseResult;
import api.purchase.ErrorCallback;

/**
 * Callback for a loan request. It hands every result to the activity, whose onResult checks the
 * license and routes a failure to onError, and always returns true.
 */
final class LoanResultCallback implements ErrorCallback {
    final LoanActivity activity;

    LoanResultCallback(LoanActivity loanActivity) {
        this.activity = loanActivity;
    }

    @Override
    public boolean onComplete(PurchaseResult result) {
        activity.onResult(result);
        return true;
    }
}
