/*
 * Click listener that passes each action to LoginFragment.attemptLoginStatic along with the
 * clicked view and the fragment it was built for.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.view.View;

import net.valdeza.turunjoukkoliikenne.utils.ClickListenerBase;

class OnClickDelegate extends ClickListenerBase {
    final LoginFragment owner;
    OnClickDelegate(LoginFragment observer){
        owner = observer;
    }

    @Override
    public void onAction(View v) {
        LoginFragment.attemptLoginStatic(owner, v);
    }
}
