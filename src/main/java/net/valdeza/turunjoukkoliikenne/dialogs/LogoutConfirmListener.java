package net.valdeza.turunjoukkoliikenne.dialogs;

import android.content.DialogInterface;
import android.content.Intent;

import api.PaymentManager;
import api.purchase.VirtualConsumerManager;

import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;

/**
 * Answer to the "no PIN attempts left" dialog. A virtual login is logged out and the app starts
 * again at the login choice (stage 7); a registered user has to set the PIN again through the PIN
 * change screen, which asks for the password.
 */
class LogoutConfirmListener implements DialogInterface.OnClickListener {
    final AppPinDialog pinDialog;

    LogoutConfirmListener(AppPinDialog pinDialog) {
        this.pinDialog = pinDialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (VirtualConsumerManager.getInstance().hasVirtualLogin()) {
            PaymentManager.getInstance().setLoggedIn(false);
            PaymentManager.getInstance().logout();
            Intent intent = new Intent(pinDialog.activity, AppStartActivity.class);
            intent.putExtra("appStartActivityNextStage", 7);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            pinDialog.activity.startActivity(intent);
            pinDialog.dismiss();
        } else {
            AppPinDialog.startChangePin(pinDialog);
        }
    }
}
