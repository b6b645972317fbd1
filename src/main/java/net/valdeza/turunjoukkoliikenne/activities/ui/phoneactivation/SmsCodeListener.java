/*
 * Connects SmsReceiver callbacks to PhoneActivationFragment. A received code is put into the
 * fragment's code field and submitted at once through the view model's verifyCode; each step is
 * skipped if its target is null. Timeouts and errors do nothing.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.phoneactivation;

import androidx.annotation.NonNull;

import net.valdeza.turunjoukkoliikenne.utils.SmsCallback;

class SmsCodeListener implements SmsCallback {
    final PhoneActivationFragment fragment;
    
    SmsCodeListener(PhoneActivationFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onCodeReceived(@NonNull String code) {
        if (fragment.codeEditText != null)
            fragment.codeEditText.setText(code);
        if (fragment.viewModel != null)
            fragment.viewModel.verifyCode(code);
    }
    
    @Override
    public void onTimeout() {
    }
    
    @Override
    public void onError(@NonNull String message) {
    }
}
