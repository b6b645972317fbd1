/*
 * Runs once a session reset completes. It takes the stored password as the old one and the view
 * model's done value as the new one, then starts the password change. The change reports to the
 * view model's resultListener.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.changepin;

import api.PaymentManager;
import sdk.core.api.listener.ResultListener;

class ChangePasswordAction implements ResultListener {
    final ChangePinViewModel viewModel;

    ChangePasswordAction(ChangePinViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public boolean onComplete() {
        String oldPass = PaymentManager.getInstance().getStoredPassword();
        String newPass = (String) viewModel.getDone().getValue();

        PaymentManager.getInstance().changePassword(viewModel.resultListener, oldPass, newPass, null);
        return true;
    }
}
