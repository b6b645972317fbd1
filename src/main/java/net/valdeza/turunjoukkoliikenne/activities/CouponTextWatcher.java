package net.valdeza.turunjoukkoliikenne.activities;

import android.text.Editable;
import android.text.TextWatcher;

import net.payiq.tickets.R;

/**
 * Enables the submit button of the coupon screen only while the typed code is long enough for
 * the coupon validator. Once a coupon was redeemed the button is the back button and stays
 * enabled.
 */
final class CouponTextWatcher implements TextWatcher {
    final CouponCodeActivity activity;

    CouponTextWatcher(CouponCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String back = activity.getResources().getString(R.string.nav_common_button_back);
        if (activity.button.getText().equals(back)) {
            return;
        }
        activity.button.setEnabled(activity.couponValidator.isValid(s.toString()));
    }
}
