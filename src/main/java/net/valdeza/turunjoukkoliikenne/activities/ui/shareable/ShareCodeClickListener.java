/*
 * Handles the submit button, whose action depends on its current label. After success it closes
 * the activity, after a rejection it acts like Back, and otherwise it validates the code and asks
 * the view model to redeem it.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.shareable;

import android.view.View;

import net.payiq.tickets.R;

class ShareCodeClickListener implements View.OnClickListener {
    final ShareableActivity activity;

    ShareCodeClickListener(ShareableActivity activity) {
        this.activity = activity;
    }

    @Override
    synchronized public void onClick(View v) {
        // ShareableActivity.onStateChanged sets these labels, so the button text also carries the
        // screen's state.
        if (activity.submitButton.getText().equals(activity.getResources().getString(R.string.show_ticket))) {
            activity.finish();

            return;
        }

        if (activity.submitButton.getText().equals(activity.getResources().getString(R.string.dlg_exit_title))) {
            activity.onBackPressed();
            return;
        }

        if (activity.validator.validate(activity.couponLayout)) {
            activity.failedText.setVisibility(View.GONE);
            ShareableActivity.showProgress(activity);

            activity.viewModel.postCodeRequest(activity.codeInput.getText().toString());
        }
    }
}
