/*
 * Handles the result of a web shop purchase. It always dismisses the progress dialog. On status 1
 * it hands the purchase to WebShopFragment.completePurchase. Otherwise it broadcasts
 * RELOAD_WEBSHOP, clears purchaseInProgress and picks an error dialog by error code. It returns
 * false on every path.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import api.PaymentManager;
import api.error.ErrorDetails;
import api.error.ErrorMapper;
import api.model.PurchaseResult;
import sdk.core.api.purchase.PurchaseObject;
import sdk.core.api.purchase.PurchaseResultListener;

import net.valdeza.turunjoukkoliikenne.dialogs.DialogUtils;
import net.valdeza.turunjoukkoliikenne.utils.ErrorDialogHelper;
import net.payiq.tickets.R;

class WebShopResponseHandler implements PurchaseResultListener {
    @Override
    public boolean onResult(PurchaseObject purchaseObject, PurchaseResult result) {
        this.fragment.dismissProgress();
        // A successful purchase does not send the reload broadcast or clear purchaseInProgress
        // here.
        if (result.getStatus() == 1) {
            this.fragment.completePurchase(purchaseObject);
            return false;
        } else {
            FragmentActivity activity = this.fragment.getActivity();
            if (activity != null) {
                // A local broadcast, so only receivers registered with LocalBroadcastManager in
                // this app see it.
                Intent intent = new Intent("RELOAD_WEBSHOP");
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
            this.fragment.purchaseInProgress = false;
            WebShopFragment webShopFragment = this.fragment;
            if (webShopFragment == null) {
                throw null;
            }
            ErrorDetails details = ErrorMapper.fromResult(result);
            int errorCode = result.getErrorCode();
            // Code 1 is logged as no connection. The retry dialog appears only outside offline
            // mode, and only once until the reconnect after it has succeeded.
            if (errorCode == 1) {
                Log.e("WebShopFragment", "No connection " + errorCode);
                // The reloginPromptShown flag is set before the dialog is built, so a failure
                // while building it still blocks later prompts. Closing the dialog hands control
                // to ConnectionRetryListener.
                if (!PaymentManager.getInstance().isOfflineMode() && !fragment.reloginPromptShown) {
                    fragment.reloginPromptShown = true;
                    try {
                        DialogUtils.showResourceMessage(fragment.getActivity().getSupportFragmentManager(),
                                R.string.dlg_bad_connection_title,
                                R.string.dlg_bad_connection_message).setDismissListener(
                                    new ConnectionRetryListener(fragment));
                    } catch (Exception ex) {
                        Log.e("WebShopFragment", ex.getMessage());
                    }
                }
            } else if (errorCode == 5) {
                if (activity != null) {
                    ErrorDialogHelper.showError(activity.getSupportFragmentManager(), activity, result);
                }
            } else if (errorCode == 27) {
                Log.e("WebShopFragment", "rejected with message");
                if (details.getMessage() != null && !"".equals(details.getMessage())) {
                    String g = details.getMessage();
                    try {
                        DialogUtils dialogUtils = DialogUtils.showMessage(fragment.getActivity().getSupportFragmentManager(),
                                fragment.getString(R.string.not_buyable_now), g);
                                dialogUtils.setDismissListener(
                                new SilentDismissListener(fragment));
                    } catch (Exception ex) {
                        Log.e("WebShopFragment", ex.getMessage());
                        return false;
                    }
                }
            } else {
                Log.e("WebShopFragment", "Error code " + errorCode);
                try {
                    ErrorDialogHelper.showError(fragment.getActivity().getSupportFragmentManager(), fragment.getActivity(), result);
                    String s = ErrorDialogHelper.getErrorMessage(details, fragment.getActivity());
                    if (s != null && !s.isEmpty()) {
                        DialogUtils dialogUtils2 = DialogUtils.showMessage(fragment.getActivity().getSupportFragmentManager(),
                                fragment.getString(R.string.not_buyable_now), s);
                        dialogUtils2.setDismissListener(
                                new QuietDismissListener(fragment));
                    }
                    return false;
                } catch (Exception ex) {
                    Log.e("WebShopFragment", ex.getMessage());
                    return false;
                }
            }
            return false;
        }
    }

    /**
     * The owning fragment, used for its progress dialog, purchase state, activity and strings.
     */
    final WebShopFragment fragment;

    WebShopResponseHandler(WebShopFragment webShopFragmentVar) {
        this.fragment = webShopFragmentVar;
    }
}
