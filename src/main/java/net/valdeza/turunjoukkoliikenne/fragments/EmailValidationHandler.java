/*
 * Handles the result of the consumer email update that CustomerFeedbackFragment sends on submit,
 * and returns true in every case.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import api.PaymentManager;
import api.model.PurchaseResult;
import api.purchase.ErrorCallback;

class EmailValidationHandler implements ErrorCallback {
    final CustomerFeedbackFragment fragment;

    EmailValidationHandler(CustomerFeedbackFragment customerFeedbackFragment) {
        this.fragment = customerFeedbackFragment;
    }

    @Override
    public boolean onComplete(PurchaseResult purchaseResult) {
        // With status 1 and an email validator in place, the email is marked as updated. Any other
        // status releases the result under the fragment's lock.
        if (purchaseResult.getStatus() == 1) {
            if (this.fragment.emailValidator != null) {
                PaymentManager.getInstance().setEmailUpdated(true);
            }
        } else {
            CustomerFeedbackFragment.releaseResponse(this.fragment, purchaseResult);
        }
        return true;
    }
}
