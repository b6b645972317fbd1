/*
 * Edits the email address and the receipt-sending setting of a virtual-login consumer. Values are
 * loaded from the settings store on each resume. A validator chain checks email format, then
 * presence, before the send button or a back press offers to save the address. Saving runs through
 * static helpers that listener classes call with this activity, sharing the progress dialog in
 * loadingFragment and the receiptSaving flag.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.session.AppHelpers;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;

import api.PaymentManager;
import api.purchase.VirtualConsumerManager;

import java.util.HashMap;

import net.valdeza.turunjoukkoliikenne.config.AppConfig;
import net.valdeza.turunjoukkoliikenne.dialogs.DialogUtils;
import net.valdeza.turunjoukkoliikenne.dialogs.ProgressDialog;
import net.valdeza.turunjoukkoliikenne.validation.EmailValidator;
import net.valdeza.turunjoukkoliikenne.validation.RequiredFieldValidator;
import net.valdeza.turunjoukkoliikenne.validation.ValidatorChain;
import net.valdeza.turunjoukkoliikenne.utils.LocaleHelper;
import net.payiq.tickets.R;

public class SettingsAddVirtuEmailActivity extends AppCompatActivity {


    private DialogFragment loadingFragment = null;
    /**
     * Email last read from the store; it starts empty, so without a virtual login an empty field
     * counts as unchanged on back press.
     */
    String savedEmail = "";
    ValidatorChain emailValidator;
    SwitchCompat receiptSwitch;
    View sendButton;
    TextInputLayout emailInput;
    /**
     * Blocks a second receipt-setting save while one is pending.
     */
    boolean receiptSaving = false;
    /**
     * onBackPressed leaves without asking only when both emailSending and emailSaved are true.
     */
    boolean emailSending = false;
    boolean emailSaved = false;

    CompoundButton.OnCheckedChangeListener receiptCheckedListener = new ReceiptCheckedListener(this);

    private TextView.OnEditorActionListener editorActionListener;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_virtu_add_email);

        AppHelpers.setStatusBarColor(this, R.color.statusBarColor);

        if( !AppConfig.getInstance().isEnabled("SHOW_PAYIQ_LOGO_IN_SETTINGS") ) {
            // Hide logo if not enabled
            ImageView logo = findViewById(R.id.view_logo);


            logo.setVisibility(View.GONE);
        }

        sendButton = findViewById(R.id.settings_send_receipt_button);
        emailInput =  findViewById(R.id.settings_add_virtu_email);
        receiptSwitch = findViewById(R.id.settings_send_receipt_switch);
        receiptSwitch.setOnCheckedChangeListener(receiptCheckedListener);

        // Both validators run against emailInput, with their messages taken from string resources.
        emailValidator = new ValidatorChain();
        emailValidator.add(new EmailValidator(getResources().getString(R.string.text_validator_invalid_email)));
        emailValidator.add(new RequiredFieldValidator(getResources().getString(R.string.text_validator_field_empty)));

        sendButton.setOnClickListener(new SendReceiptClickListener(this));


        // Attached to the EditText in onResume.
        editorActionListener = new EmailEditorActionListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        EditText emailText = emailInput.getEditText();

        if( VirtualConsumerManager.getInstance().hasVirtualLogin() ) {

            // Stored values are re-read on every resume; setChecked notifies
            // receiptCheckedListener whenever it changes the switch state.
            savedEmail = PaymentManager.getInstance().getSettingsStore().getConsumerValue("email");
            boolean receipRequired = PaymentManager.getInstance().getSettingsStore().isReceiptSendingEnabled();

            receiptSwitch.setChecked(receipRequired);

            emailText.setText(savedEmail != null && ! savedEmail.isEmpty() && emailText != null ? savedEmail : "");
        }

        // Counts as set when there is no EditText or its text is non-empty; the switch and send
        // button reflect this only as of this resume.
        boolean emailSet = (emailText == null || emailText.getText().length() > 0);
        receiptSwitch.setEnabled(emailSet);
        sendButton.setClickable(emailSet);
        if( emailText != null )
            emailText.setOnEditorActionListener(editorActionListener);

    }

    @Override
    public void onBackPressed() {
        final String emailText = emailInput.getEditText() != null ? emailInput.getEditText().getText().toString() : "";

        // Leaves directly after a sent email that has been saved; an unchanged email also leaves
        // directly.
        if( emailSending && emailSaved) {

            super.onBackPressed();
        }
        else if( savedEmail == null || ! savedEmail.equals(emailText) ) {

            // A changed email that fails validation is dropped and the screen closes; a valid one
            // brings up a save-changes confirmation answered through UnsavedChangesListener.
            if( ! emailValidator.validate(emailInput) ) {
                super.onBackPressed();
                return;
            }

            try{

                DialogUtils.showConfirmation(getSupportFragmentManager(), R.string.settings_do_you_want_to_save_changes, 0, R.string.dlg_common_button_yes, R.string.dlg_common_button_cancel, new UnsavedChangesListener(this));

            }
            catch(Exception e) {
                // Any exception from showing the dialog is logged, and the screen stays open.
                Log.e("SettingsAddEmailAct", "Exception " + e.getMessage());
            }
        }
        else {

            super.onBackPressed();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    /**
     * Only a valid email reaches the confirmation; SendEmailConfirmListener receives the answer.
     */
    public void onClickSendVirtuEmail(View v) {
        if( emailValidator != null ) {
            if( emailValidator.validate(emailInput) ) {
                try {

                    DialogUtils.showConfirmation(getSupportFragmentManager(), 0, R.string.settings_do_you_want_to_save_changes, R.string.dlg_common_button_yes, R.string.dlg_common_button_cancel, new SendEmailConfirmListener(this));

                } catch (Exception e) {
                    Log.e("SettingsAddEmailAct", "Exception " + e.getMessage());
                }
            }
        }
    }

    /**
     * Static so listener classes can call it with the activity. The flag is stored as the string
     * true or false under consumer_bool_receipt; while receiptSaving is set, further calls do
     * nothing, and ReceiptSaveCallback receives the outcome.
     */
    static void saveReceiptSetting(final SettingsAddVirtuEmailActivity currentActivity, final boolean sendReceipt) {

        final String tmp = String.valueOf(sendReceipt);

        if (!currentActivity.receiptSaving) {

            if (currentActivity.loadingFragment == null) {
                currentActivity.loadingFragment = ProgressDialog.show(currentActivity.getSupportFragmentManager());
            }
            currentActivity.receiptSaving = true;

            PaymentManager.getInstance().getSettingsStore().saveConsumerSetting("consumer_bool_receipt", tmp, new ReceiptSaveCallback(currentActivity));
        }

    }

    /**
     * Clears the reference even when no dialog exists, so the next save shows a new one.
     */
    public void dismissLoadingFragment() {


        if (loadingFragment != null) {
            loadingFragment.dismiss();
        }
        loadingFragment = null;
    }

    /**
     * Unlike saveReceiptSetting, this has no pending-save guard. The store is asked to update only
     * the email field, skipping its cache, and EmailSaveCallback gets the result; a progress
     * dialog already on screen is reused.
     */
    static void saveEmail(SettingsAddVirtuEmailActivity currentActivity, final String emailText) {

        if(currentActivity.loadingFragment == null) {
            currentActivity.loadingFragment = ProgressDialog.show(currentActivity.getSupportFragmentManager());
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("email", emailText);
        PaymentManager.getInstance().getSettingsStore().updateConsumer(new EmailSaveCallback(currentActivity), params, "force_skip_cache");
    }

    // Runs the default back handling from outside this class
    static void superOnBackPressed(SettingsAddVirtuEmailActivity currentActivity) {
        currentActivity.callSuperOnBackPressed();
    }

    /**
     * super.onBackPressed() can only be reached from inside this class; calling the overridden
     * onBackPressed instead would repeat the unsaved-changes check.
     */
    private void callSuperOnBackPressed() {
        super.onBackPressed();
    }

}
