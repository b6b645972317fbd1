/*
 * Handles the result of the forced transaction reload that follows an accepted coupon. Like
 * CouponCallback, it clears the in-flight flag, stores and publishes the response, and then sets
 * the status. Here accept means stateSuccess, which lets the activity show the ticket and close.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.shareable;

import android.util.Log;

import api.error.ErrorDetails;
import api.error.ErrorMapper;
import api.model.PurchaseResult;
import api.purchase.ErrorCallback;

class ReloadCallback implements ErrorCallback {

    final ShareableViewModel viewModel;

    ReloadCallback(ShareableViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public boolean onComplete(PurchaseResult response) {
        viewModel.requestInFlight = false;

        String state = response.getState();

        viewModel.lastResponse = response;

        viewModel.getResponseLiveData().setValue(response);

        switch (state) {
            case "accept":
                // This callback is the only place in the flow that reports stateSuccess.
                viewModel.statusLiveData.setValue(ShareableViewModel.stateSuccess);
                break;
            case "pending":
                viewModel.statusLiveData.setValue(ShareableViewModel.stateRejected);
                break;
            case "reject":
                viewModel.statusLiveData.setValue(ShareableViewModel.stateRejected);
                final ErrorDetails details = ErrorMapper.fromResult(response);
                Log.e("ShareableVM", "callback reject: " + details.getDescription());

                break;
            case "error":
                // Notify about the error
                viewModel.statusLiveData.setValue(ShareableViewModel.stateError);
                Log.e("ShareableVM", "onComplete. no net. int err: " + response.getInternalError());
                Log.e("ShareableVM", "onComplete. no net: err: " + response.getErrorCode());

                // Code 5 also raises the invalid-login flag that the view model exposes.
                if (response.getErrorCode() == 5) {
                    Log.e("ShareableVM", "onComplete. Invalid login");
                    viewModel.getInvalidLoginLiveData().setValue(Boolean.TRUE);
                } else if (response.getErrorCode() == 1) {
                    Log.e("ShareableVM", "onComplete. no net");
                } else {
                    viewModel.statusLiveData.setValue(ShareableViewModel.stateRejected);
                }

                final ErrorDetails lopo = ErrorMapper.fromResult(response);

                Log.e("ShareableVM", "callback reject: " + lopo.getDescription());
                break;
            default:
                Log.e("ShareableVM", "Error, in middle state.. ? ");
                break;
        }

        return true;
    }
}
