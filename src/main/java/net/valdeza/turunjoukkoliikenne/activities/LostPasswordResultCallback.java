package net.valdeza.turunjoukkoliikenne.activities;

import android.view.View;

import api.callback.ResultCallback;
import api.model.PurchaseResult;

import net.valdeza.turunjoukkoliikenne.utils.ErrorDialogHelper;
import net.payiq.tickets.R;

final class LostPasswordResultCallback implements ResultCallback {
    final LostPasswordActivity activity;

    LostPasswordResultCallback(LostPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onResult(PurchaseResult result) {
        activity.progressBar.setVisibility(View.GONE);

        if (result.isSuccess()) {
            String message = activity.getResources().getString(R.string.lost_password_dlg_success_message);
            LostPasswordActivity.showMessage(activity, message);
            // The cancel button now closes through LostPasswordCloseListener, which is built
            // around this callback.
            activity.cancelButton.setOnClickListener(new LostPasswordCloseListener(this));
            return true;
        } else {
            return onError(result);
        }
    }

    @Override
    public boolean onError(PurchaseResult result) {
        // Progress is hidden again here because onError may also be called directly, not only from
        // onResult.
        activity.progressBar.setVisibility(View.GONE);

        // Error code 5 shows the account-not-found message and code 1 the bad-connection message.
        // Any other code also opens the error dialog before the generic failure message. onError
        // returns true on every path.
        int errorCode = result.getErrorCode();
        if (errorCode != 5) {
            String message;
            if (errorCode == 1) {
                message = activity.getResources().getString(R.string.dlg_bad_connection_message);
            } else {
                ErrorDialogHelper.showError(activity.getSupportFragmentManager(), activity, result);
                message = activity.getResources().getString(R.string.lost_password_dlg_failed_message);
            }

            LostPasswordActivity.showMessage(activity, message);
        } else {
            String notFoundMessage = activity.getResources().getString(R.string.dlg_account_not_found_message);
            LostPasswordActivity.showMessage(activity, notFoundMessage);
        }
        return true;
    }
}
