/*
 * Re-validates the share code after every edit and enables the submit button only while the code
 * passes. It also resets the button label to the fetch action, replacing an earlier exit or
 * show-ticket label.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.shareable;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import net.payiq.tickets.R;

class ShareCodeTextWatcher implements TextWatcher {
    final ShareableActivity activity;

    ShareCodeTextWatcher(ShareableActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (activity.validator.validate(activity.couponLayout)) {
            activity.submitButton.setEnabled(true);
            activity.submitButton.setText(R.string.share_code_fetch_ticket);
        } else {
            activity.submitButton.setEnabled(false);
            // An invalid code also hides any earlier success message.
            activity.successText.setVisibility(View.GONE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
