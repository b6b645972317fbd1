package net.valdeza.turunjoukkoliikenne.activities;

import api.model.PurchaseResult;
import api.purchase.ErrorCallback;

/**
 * Callback for a loan request. It keeps no reference to the activity and always returns true.
 */
final class LoanResultCallback implements ErrorCallback {
    LoanResultCallback(LoanActivity loanActivity) {
    }

    @Override
    public boolean onResult(PurchaseResult result) {
        boolean accepted = result.isSuccess();
        if (accepted) {
            onResult(result);
        }
        return true;
    }
}
