package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import net.valdeza.turunjoukkoliikenne.utils.BiometricCallback;
import net.payiq.tickets.R;

final class FingerprintConfirmListener implements View.OnClickListener {
    final AcceptPurchaseActivity activity;
    final BiometricCallback callback;

    FingerprintConfirmListener(AcceptPurchaseActivity acceptPurchaseActivity, BiometricCallback changeListener) {
        this.activity = acceptPurchaseActivity;
        this.callback = changeListener;
    }

    @Override
    public void onClick(View v) {
        if (activity.purchaseData.isAvailable(activity)) {
            String title = activity.getString(R.string.confirm_purchase);
            String cancelLabel = activity.getString(R.string.dlg_common_button_cancel);
            // Hiding the keyboard is best effort. If getCurrentFocus returns null, the exception
            // is logged and the prompt still opens.
            try {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isAcceptingText()) {
                    imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
                }
            } catch (Exception e) {
                Log.e("AcceptPurchaseActivity", "Exception in hideSoftKeyBoard", e);
            }
            // INVISIBLE hides the PIN keypad but keeps its space in the layout.
            // FingerprintCallback makes it visible again on result -3.
            activity.pinTableArea.setVisibility(View.INVISIBLE);
            activity.purchaseData.authenticate(activity, title, "", cancelLabel, callback);
        }
    }
}
