/*
 * Key listener for the activation code field that passes actions to submitCode, so keyboard
 * submission takes the same path as the Next button.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.view.View;

import net.valdeza.turunjoukkoliikenne.utils.ClickListenerBase;

class ActivationSubmitKeyListener extends ClickListenerBase {
    final ActivationCodeFragment fragment;

    ActivationSubmitKeyListener(ActivationCodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAction(View view) {
        fragment.submitCode();
    }
}
