/*
 * Submits the activation code typed into the fragment's activation input layout by passing it to
 * the shared view model's verifyCode when onAction fires. A missing EditText or empty text sends
 * nothing. The fragment's Next button applies the same check.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.phoneactivation;

import android.view.View;

import net.valdeza.turunjoukkoliikenne.utils.ClickListenerBase;

/**
 * Listener that submits the entered activation code.
 **/

class CodeKeyListener extends ClickListenerBase {
    final PhoneActivationFragment fragment;
    
    CodeKeyListener(PhoneActivationFragment fragment) { this.fragment = fragment; }
    
    @Override
    public void onAction(View v) {
        if (fragment.activationInputLayout.getEditText() != null) {
            String code = fragment.activationInputLayout.getEditText().getText().toString();
            if (!code.isEmpty())
                fragment.viewModel.verifyCode(code);
        }
    }
}
