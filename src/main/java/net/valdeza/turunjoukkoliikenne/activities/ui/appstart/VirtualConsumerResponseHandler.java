/*
 * Handles the result of a virtual-consumer request for a ConsumerLoginFragment. On status 1 it
 * continues startup, first saving a fresh terms timestamp when the fragment's loginRequired is
 * set. It then posts navigation 16 if the settings store already reports a login and calls
 * resumeStartup otherwise. On failure, error code 1 either continues with 16 when saved
 * credentials and auto-login allow it or shows the no-network state. Other errors show the
 * connection-failure text, but only while the fragment is attached to an activity.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.util.Log;

import api.PaymentManager;
import api.model.PurchaseResult;
import api.purchase.ErrorCallback;
import api.purchase.SettingsStore;

import java.util.HashMap;

import net.payiq.tickets.R;

class VirtualConsumerResponseHandler implements ErrorCallback {
    final ConsumerLoginFragment fragment;

    VirtualConsumerResponseHandler(ConsumerLoginFragment frag) {
        fragment = frag;
    }

    @Override
    public boolean onComplete(PurchaseResult pr) {
        int status = pr.getStatus();
        if (status == 1) {
            // Login state is read before the settings save, so the deferred callback acts on the
            // value seen when this result arrived.
            boolean alreadyLoggedIn = PaymentManager.getInstance().getSettingsStore()
                    .isLoggedIn();
            if (fragment.loginRequired) {
                // refresh terms timestamp before continuing
                ErrorCallback tr = pr1 -> {
                    if (alreadyLoggedIn) {
                        fragment.viewModel.getNavigation().setValue(16);
                    } else {
                        ConsumerLoginFragment.resumeStartup(fragment);
                    }
                    return true;
                };
                SettingsStore handler = PaymentManager.getInstance().getSettingsStore();
                HashMap<String, String> parameters = new HashMap<>(1);
                parameters.put("_TERMS", "{timestamp}");
                handler.saveSettings(tr, parameters, "force_skip_cache");
            } else {
                if (alreadyLoggedIn) {
                    fragment.viewModel.getNavigation().setValue(16);
                } else {
                    ConsumerLoginFragment.resumeStartup(fragment);
                }
            }
        } else {
            int errorCode = pr.getErrorCode();
            if (errorCode == 1) {
                Log.e("VirtualConsumerFragment", "No connection " + errorCode);
                // continue if we have saved credentials and autologin is allowed
                if (PaymentManager.getInstance().getSettingsStore().hasSavedCredentials() &&
                        PaymentManager.getInstance().getSettingsStore().isAutoLoginAllowed()) {
                    fragment.viewModel.getNavigation().setValue(16);
                    return true;
                } else {
                    fragment.showNoNetworkState();
                }
            } else if (fragment.getActivity() != null) {
                String errorMessage = fragment.getResources().getString(R.string.webview_connection_failure_text);
                ConsumerLoginFragment.showError(fragment, errorMessage);
            }
        }
        // Returns true on every path.
        return true;
    }
}
