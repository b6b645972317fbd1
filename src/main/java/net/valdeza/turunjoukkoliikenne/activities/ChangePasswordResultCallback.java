package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Intent;
import android.view.View;

import api.PaymentManager;
import api.model.PurchaseResult;
import api.purchase.ErrorCallback;

import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.payiq.tickets.R;

final class ChangePasswordResultCallback implements ErrorCallback {
    final ChangePasswordActivity activity;

    ChangePasswordResultCallback(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onComplete(PurchaseResult result) {
        activity.progressBar.setVisibility(View.GONE);
        activity.okButton.setEnabled(true);

        if (result.isSuccess()) {
            activity.messageView.setText(R.string.change_password_dlg_accept_message);
            activity.messageView.setVisibility(View.VISIBLE);
            activity.oldPasswordLayout.setEnabled(false);
            activity.newPasswordLayout.setEnabled(false);

            // For a temporary password, both the consumer's flag and the activity's copy are
            // cleared. The app start screen is then opened with next stage 6 as a new task that
            // clears the existing one. The button is still relabelled afterwards.
            if (activity.temporaryPassword) {
                PaymentManager.getInstance().getConsumer().setTemporaryPassword(false);
                activity.temporaryPassword = false;
                Intent intent = new Intent(activity, AppStartActivity.class);
                intent.putExtra("appStartActivityNextStage", 6);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }

            activity.okButton.setText(activity.backLabel);

            return true;
        } else {
            activity.handleResult(result);
            return true;
        }
    }
}
