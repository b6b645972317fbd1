/*
 * Wraps a consumer settings request for VirtualUserSettingsFragment. It clears the fragment's busy
 * flag and dialog, then either stores the returned consumer data and passes the result on to the
 * wrapped callback, or shows an error.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import api.PaymentManager;
import api.model.PurchaseResult;
import api.purchase.ErrorCallback;

import net.valdeza.turunjoukkoliikenne.utils.ErrorDialogHelper;

import org.json.JSONObject;

class PurchaseResponseHandler implements ErrorCallback {
    final VirtualUserSettingsFragment fragment;
    final ErrorCallback callback;

    PurchaseResponseHandler(VirtualUserSettingsFragment virtualUserSettingsFragment, ErrorCallback errorCallback) {
        this.fragment = virtualUserSettingsFragment;
        this.callback = errorCallback;
    }

    @Override
    public boolean onComplete(PurchaseResult purchaseResult) {
        this.fragment.requestInProgress = false;
        this.fragment.dismissDialog();
        // The wrapped callback runs only on success, after the new consumer data has been stored.
        // This handler returns false on both paths.
        if (purchaseResult.isSuccess()) {
            JSONObject it = purchaseResult.getData();
            PaymentManager.getInstance().getSettingsStore().setConsumerData(it);
            this.callback.onComplete(purchaseResult);
        } else {
            ErrorDialogHelper.showError(this.fragment.getParentFragmentManager(), this.fragment.getActivity(), purchaseResult);
        }
        return false;
    }
}
