/*
 * Handles the answer to a transaction request posted by TransactionUpdateTask. The result is
 * published to the view model's result data and then classified by its state string. An accepted
 * result supplies the ProductQuery and clears stored transaction stamps. A rejected or errored
 * result is logged. A pending result is passed over. Unless the view model is cleared, the
 * updating flag is then dropped and scheduleNextReload is called, which closes the reload loop.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import android.util.Log;

import api.PaymentManager;
import api.error.ErrorDetails;
import api.error.ErrorMapper;
import api.product.ProductQuery;
import api.model.PurchaseResult;
import api.purchase.ErrorCallback;
import api.purchase.PreferenceStore;

import java.util.Set;

class TransactionResultCallback implements ErrorCallback {
    final MainActivityViewModel viewModel;

    TransactionResultCallback(MainActivityViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public boolean onComplete(PurchaseResult purchaseResult) {
        // A cleared view model gets nothing published or rescheduled.
        if (viewModel.cleared) {
            return false;
        }
        String status = purchaseResult.getState();
        viewModel.getResultData().setValue(purchaseResult);
        // 0 accept, 1 pending, 2 reject, 3 error
        int state = -1;
        switch (status) {
            case "accept":
                state = 0;
                break;
            case "reject":
                state = 2;
                break;
            case "pending":
                state = 1;
                break;
            case "error":
                state = 3;
                break;
            default:
                break;
        }
        // Stays null for every state other than accept, so scheduleNextReload falls back to its 15
        // s force_cache retry.
        ProductQuery productQuery = null;
        if (state != 0) {
            if (state != 1) {
                String message;
                ErrorDetails errorDetails;
                if (state != 2) {
                    if (state != 3) {
                        message = "Error, in middle state.. ? ";
                    } else {
                        // Error code 5 also sets the loading data to true before the error is
                        // mapped and logged.
                        if (purchaseResult.getErrorCode() == 5) {
                            Log.e("MainActivityVM", "onComplete. Invalid login");
                            viewModel.getLoadingData().setValue(Boolean.TRUE);
                        }
                        errorDetails = ErrorMapper.map(purchaseResult);
                        message = "callback reject: " + errorDetails.getMessage();
                    }
                } else {
                    errorDetails = ErrorMapper.map(purchaseResult);
                    message = "callback reject: " + errorDetails.getMessage();
                }
                Log.e("MainActivityVM", message);
            }
        } else {
            productQuery = (ProductQuery) purchaseResult.getData();
            viewModel.onLoadStarted();
            PreferenceStore preferences = PaymentManager.getInstance().getSettingsStore().getPreferences();
            // Each key listed in the transaction_stamp_keys set is removed from preferences, then
            // the emptied set is stored back.
            Set stampKeys = preferences.getStringSet("transaction_stamp_keys");
            for (String key : (Set<String>) stampKeys) {
                preferences.remove(key);
            }
            stampKeys.clear();
            preferences.putStringSet("transaction_stamp_keys", stampKeys);
            PaymentManager.getInstance().getAnalytics()
                    .log("received_transactions", "requestProducts status:" + purchaseResult.getStatus());
        }
        // updating must be cleared first, because scheduleNextReload returns early while it is
        // set.
        MainActivityViewModel.setUpdating(viewModel, false);
        viewModel.scheduleNextReload(productQuery);
        return true;
    }
}
