package net.valdeza.turunjoukkoliikenne.activities;

import android.view.View;

import net.valdeza.turunjoukkoliikenne.utils.ClickListenerBase;

/**
 * Forwards each click to the wrapped listener through ClickListenerBase. The activity argument is
 * not stored.
 */
final class DelegatingClickListener extends ClickListenerBase {
    final View.OnClickListener listener;

    DelegatingClickListener(ChangePasswordActivity changePasswordActivity, View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAction(View view) {
        listener.onClick(view);
    }
}
