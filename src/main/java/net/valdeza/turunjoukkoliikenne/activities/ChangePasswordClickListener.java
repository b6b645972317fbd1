/*
 * Handles the confirm button of the change-password screen. When the button shows the back label
 * it acts as back navigation; otherwise it validates the password fields, shows a loading message
 * and submits the change.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.view.View;

import net.payiq.tickets.R;

class ChangePasswordClickListener implements View.OnClickListener
{
    final ChangePasswordActivity activity;

    ChangePasswordClickListener(final ChangePasswordActivity parent)
    {
        activity = parent;
    }

    @Override
    public void onClick(View view)
    {
        String ok = activity.getResources().getString(R.string.nav_common_button_back);

        if (activity.okButton.getText().equals(ok))
        {
            activity.onBackPressed();
        }
        else
        {
            boolean validate;

            // With a temporary password only the new-password field is validated. Otherwise both
            // must pass, and && skips the new field's check once the old one fails.
            if (activity.temporaryPassword)
            {
                validate = (activity.passwordValidator.isValid(activity.newPasswordLayout));
            }
            else
            {
                validate = (activity.passwordValidator.isValid(activity.oldPasswordLayout) &&
                        activity.passwordValidator.isValid(activity.newPasswordLayout));
            }

            if (validate)
            {
                // The old password is null for a temporary password or a missing edit text. The
                // new password is null only when its edit text is missing.
                String oldPassword =
                        (!activity.temporaryPassword && activity.oldPasswordLayout.getEditText() != null) ? activity.oldPasswordLayout.getEditText().getText().toString() : null;

                String newPassword = (activity.newPasswordLayout.getEditText() != null) ? activity.newPasswordLayout.getEditText().getText().toString() : null;

                activity.messageView.setText(R.string.app_loading);
                activity.messageView.setVisibility(View.VISIBLE);

                ChangePasswordActivity.submitPasswordChange(activity, oldPassword, newPassword);
            }
        }
    }
}
