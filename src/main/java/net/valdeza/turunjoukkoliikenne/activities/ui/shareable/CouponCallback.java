/*
 * Handles the result of a coupon redemption. It stores the response on the shared view model,
 * publishes it, clears the in-flight flag, and then turns the result state into a status value
 * that the activity observes. An accepted redemption does not end the flow here: it starts a
 * transaction reload, and that reload's callback reports success later.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.shareable;

import android.util.Log;

import api.error.ErrorDetails;
import api.error.ErrorMapper;
import api.model.PurchaseResult;
import api.purchase.ErrorCallback;

class CouponCallback implements ErrorCallback {
    final ShareableViewModel viewModel;

    CouponCallback(ShareableViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public boolean onComplete(PurchaseResult response) {
        String state = response.getState();

        // The response is stored before the status changes because the activity's status observer
        // reads getLastResponse to build its error text.
        viewModel.lastResponse = response;
        viewModel.getResponseLiveData().setValue(response);
        // Cleared before the switch so the guard in TransactionsReloadTask, which the accept case
        // schedules, does not skip the reload.
        viewModel.requestInFlight = false;

        switch (state) {
            case "accept":
                // reload transactions
                ShareableViewModel.reloadTransactions(viewModel);
                break;
            case "pending":
                viewModel.statusLiveData.setValue(ShareableViewModel.stateRejected);

                break;
            case "reject":
                final ErrorDetails details = ErrorMapper.fromResult(response);
                Log.e("ShareableVM", "callback reject: " + details.getDescription() + " " + details.getMessage());
                viewModel.statusLiveData.setValue(ShareableViewModel.stateRejected);

                break;
            case "error":
                // Code 5 also raises the invalid-login flag. Codes 5 and 1 give stateError, and
                // any other code gives stateRejected, which puts the exit label on the button.
                if (response.getErrorCode() == 5) {
                    Log.e("ShareableVM", "onComplete. Invalid login");
                    viewModel.getInvalidLoginLiveData().setValue(Boolean.TRUE);
                    viewModel.statusLiveData.setValue(ShareableViewModel.stateError);
                } else if (response.getErrorCode() == 1) {
                    Log.e("ShareableVM", "onComplete. no net");
                    viewModel.statusLiveData.setValue(ShareableViewModel.stateError);
                } else {
                    viewModel.statusLiveData.setValue(ShareableViewModel.stateRejected);
                }

                final ErrorDetails lopo = ErrorMapper.fromResult(response);

                Log.e("ShareableVM", "callback reject: " + lopo.getDescription() + " " + lopo.getMessage());
                break;
            default:
                Log.e("ShareableVM", "Error, in middle state.. ? ");
                break;
        }

        return true;
    }
}
