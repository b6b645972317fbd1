/*
 * Handles the end of a LoginTask's action. On error or cancel it marks the task finished and not
 * started, then posts UI work to the main looper of the fragment's activity. An error shows the
 * no-network state, and a cancel calls the fragment's registerListener if one is set.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.registration;

import android.os.Handler;

import api.callbacks.ActionCallback;
import api.model.PurchaseResult;

class StatusCallback implements ActionCallback {

    final LoginTask owner;

    StatusCallback(LoginTask owner) {
        this.owner = owner;
    }

    @Override
    public boolean onError(PurchaseResult result) {
        owner.finished = true;
        owner.started = false;

        // When the fragment is detached nothing is posted, but the flags are still updated.
        if (owner.fragment.getActivity() != null) {
            Handler mainHandler = new Handler(owner.fragment.getActivity().getMainLooper());
            RegisteringFragment fragment = owner.fragment;
            mainHandler.post(() -> RegisteringFragment.showNoNetworkState(fragment));
        }

        return true;
    }

    @Override
    public void onCancel() {
        owner.finished = true;
        owner.started = false;

        if (owner.fragment.getActivity() != null) {
            Handler mainHandler = new Handler(owner.fragment.getActivity().getMainLooper());
            mainHandler.post(() -> {
                if (owner.fragment.registerListener != null) {
                    owner.fragment.registerListener.onRegister();
                }
            });
        }
    }
}
