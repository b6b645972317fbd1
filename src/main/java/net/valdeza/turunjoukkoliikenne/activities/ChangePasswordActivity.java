/*
 * Lets the user set a new account password, and hides the old-password field when the settings
 * store reports a temporary password. The OK button and the Enter key on the new-password field
 * share one ChangePasswordClickListener. submitPasswordChange locks the form, shows the progress
 * bar and sends the change through the settings store with a ChangePasswordResultCallback.
 * handleResult turns a server reply into on-screen state: it re-enables the fields and reports
 * failures in messageView.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.session.AppHelpers;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;

import api.PaymentManager;
import api.model.PurchaseResult;

import net.valdeza.turunjoukkoliikenne.validation.PasswordRule;
import net.valdeza.turunjoukkoliikenne.utils.ErrorDialogHelper;
import net.valdeza.turunjoukkoliikenne.utils.LocaleHelper;
import net.payiq.tickets.R;

/**
 * Activity for setting a new password on user's account
 */
public class ChangePasswordActivity extends AppCompatActivity {

    TextInputLayout oldPasswordLayout;
    TextInputLayout newPasswordLayout;
    TextView messageView;
    Button okButton;
    ProgressBar progressBar;
    /**
     * Read once in onCreate; when true, the old-password field is hidden and onStart shows the
     * temporary-password instructions.
     */
    boolean temporaryPassword;
    String backLabel;
    PasswordRule passwordValidator;

    /**
     * Send the new password to the server
     */
    static void submitPasswordChange(ChangePasswordActivity activity, String oldPassword, String newPassword) {
        // Disables both inputs and the OK button while the request runs, and the
        // "force_skip_cache" argument is passed through to changePassword.
        activity.progressBar.setVisibility(View.VISIBLE);
        activity.oldPasswordLayout.setEnabled(false);
        activity.newPasswordLayout.setEnabled(false);
        activity.okButton.setEnabled(false);
        PaymentManager.getInstance().getSettingsStore().changePassword(new ChangePasswordResultCallback(activity), oldPassword, newPassword, "force_skip_cache");
    }

    /**
     * The listener implementation for the server call
     */
    public boolean handleResult(PurchaseResult purchaseResult) {
        // Both inputs are re-enabled for every result, and every path returns true.
        oldPasswordLayout.setEnabled(true);
        newPasswordLayout.setEnabled(true);
        // Error code 8193 shows the invalid-password text followed by the retry text, without
        // consulting ErrorDialogHelper. For other codes ErrorDialogHelper gets the first chance,
        // and the generic failed text appears only when it returns false. Both failure paths clear
        // both fields.
        if (purchaseResult.getErrorCode() == 8193) {
            String message = getResources().getString(R.string.change_password_dlg_invalid_message);
            message += " ";
            message += getResources().getString(R.string.startup_no_network_retry_button_text);
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
            // getEditText can return null for a TextInputLayout that has no child EditText, hence
            // the checks.
            if (oldPasswordLayout.getEditText() != null) {
                oldPasswordLayout.getEditText().setText("");
            }
            if (newPasswordLayout.getEditText() != null) {
                newPasswordLayout.getEditText().setText("");
            }
            return true;
        } else if (!ErrorDialogHelper.showError(getSupportFragmentManager(), this, purchaseResult)) {
            String message = getResources().getString(R.string.change_password_dlg_failed_message);
            message += " ";
            message += getResources().getString(R.string.startup_no_network_retry_button_text);
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
            if (oldPasswordLayout.getEditText() != null) {
                oldPasswordLayout.getEditText().setText("");
            }
            if (newPasswordLayout.getEditText() != null) {
                newPasswordLayout.getEditText().setText("");
            }
            return true;
        }
        return true;
    }

    @Override
    protected void attachBaseContext(Context base) {
        base = LocaleHelper.wrapContext(base);
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        passwordValidator = new PasswordRule(getApplicationContext().getResources());

        setContentView(R.layout.activity_change_password);

        // Set the color of the status bar
        AppHelpers.setStatusBarColor(this,R.color.statusBarColor);

        // The user types the old password in this text layout if displayed
        oldPasswordLayout = (TextInputLayout) findViewById(R.id.edOldPasswordInput);

        // The user types the new password in this new password layout
        newPasswordLayout = (TextInputLayout) findViewById(R.id.edNewPasswordInput);

        backLabel = getResources().getString(R.string.nav_common_button_back);

        // Shared (hidden and visible) messages view for password change validation errors, instructions or other information
        messageView = (TextView) findViewById(R.id.text_message);

        // Shared progress view for password update call
        progressBar = (ProgressBar) findViewById(R.id.progress);

        temporaryPassword = PaymentManager.getInstance().getSettingsStore().isTemporaryPassword();

        // With a temporary password only the new password is asked for, so the old field is
        // disabled and removed from the layout.
        if (temporaryPassword) {
            oldPasswordLayout.setEnabled(false);
            oldPasswordLayout.setVisibility(View.GONE);

            oldPasswordLayout.requestFocus();
        }
        else {
            oldPasswordLayout.setVisibility(View.VISIBLE);
        }

        // The same listener handles also the ENTER keypress
        ChangePasswordClickListener okButtonClickListener = new ChangePasswordClickListener(this);

        okButton = (Button) findViewById(R.id.buttonOk);
        okButton.setOnClickListener(okButtonClickListener);

        // Enter on the new-password field triggers the same listener as the OK button.
        newPasswordLayout.getEditText().setOnKeyListener(new ChangePasswordKeyListener(this, okButtonClickListener));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The temporary-password text is set in onStart, so it is shown again each time the
        // activity becomes visible and replaces any earlier error text.
        if (temporaryPassword) {
            messageView.setText(R.string.dlg_temp_password_message);
            messageView.setVisibility(View.VISIBLE);
        }
    }
}
