/*
 * Turns the result of a PIN-change request into updates on ChangePinViewModel's LiveData. A status
 * id of 1 sets the view model's status to 4. Any other id maps the result to an error message,
 * logs the error code, clears the loading flag, sets status 5 and publishes the message.
 * onComplete returns true in both cases.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.changepin;

import android.util.Log;

import api.PaymentManager;
import api.error.ErrorDetails;
import api.error.ErrorMapper;
import api.model.PurchaseResult;
import api.purchase.ErrorCallback;

import net.payiq.tickets.R;

class ChangePinResultListener implements ErrorCallback {
    final ChangePinViewModel viewModel;

    ChangePinResultListener(ChangePinViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public boolean onComplete(PurchaseResult result) {
        int statusID = result.getStatusId();

        if (statusID == 1) {
            this.viewModel.getStatus().setValue(4);
        } else {
            ErrorDetails error = ErrorMapper.fromResult(result);
            String message = error.getMessage();
            int errorCode = result.getErrorCode();
            Log.e("ChangePinViewModel", "onComplete error code: " + errorCode);
            // Loading is cleared only on this branch, so a status id of 1 leaves the loading flag
            // as it was.
            this.viewModel.getLoading().setValue(Boolean.FALSE);

            // Known error codes get a localized message instead of the default one
            if(errorCode == 1)
                message = PaymentManager.getInstance().getContext().getResources().getString(R.string.startup_no_network_no_user_msg);
            if(errorCode == 8193 || errorCode == 5)
                message = PaymentManager.getInstance().getContext().getResources().getString(R.string.dlg_login_failed_title);

            // Status is set before the message, and LiveData notifies active observers as soon as
            // setValue runs. An observer of status that reads getErrorMessage() at that moment
            // still sees the previous message.
            this.viewModel.getStatus().setValue(5);
            this.viewModel.getErrorMessage().setValue(message);
            Log.e("ChangePinViewModel", "onComplete: " + message);
        }
        return true;
    }
}
