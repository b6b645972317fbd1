package net.valdeza.turunjoukkoliikenne.activities;

import android.text.Editable;
import android.text.TextWatcher;

final class PinTextWatcher implements TextWatcher {
    final AcceptPurchaseActivity activity;

    PinTextWatcher(AcceptPurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Any warning other than the standing warningText is cleared as soon as the user edits.
        // The standing warning remains.
        if (!activity.warningView.getText().toString().equals(activity.warningText)) {
            activity.warningView.setText("");
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.updatePinDots(s.toString());

        if (s.length() >= 4) {
            AcceptPurchaseActivity.handleAuthResult(activity, s.toString(), "pin");
        }
    }
}
