/*
 * Connects SmsReceiver events to ActivationCodeFragment: a received code is written into the field
 * and sent straight to verification, skipping submitCode's empty check and progress dialog; errors
 * and timeouts are ignored.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import api.PaymentManager;

import net.valdeza.turunjoukkoliikenne.utils.SmsCallback;

class ActivationSmsCallback implements SmsCallback {
    final ActivationCodeFragment fragment;

    @Override
    public void onError(String message) {
    }

    ActivationSmsCallback(ActivationCodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCodeReceived(String code) {
        if (fragment.codeInput != null)
            fragment.codeInput.setText(code);
        if (fragment.viewModel != null)
            PaymentManager.getInstance().verifySmsCode(fragment.viewModel::onRequestResult, code);
    }

    @Override
    public void onTimeout() {
    }

}
