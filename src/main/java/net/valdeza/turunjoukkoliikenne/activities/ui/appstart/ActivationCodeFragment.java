/*
 * Runs the activation-code screen of app start, where the user enters or auto-receives the SMS
 * code and sends it for verification. In onCreateView it registers an SmsReceiver and starts the
 * Play services SMS retriever, so an incoming code reaches ActivationSmsCallback, which fills the
 * field and submits it; the Next button and ActivationSubmitKeyListener submit through submitCode
 * instead. Verification results go to the activity-scoped AppStartViewModel, and this fragment
 * reacts to them through its lastResponse observer, then shows success, error or close dialogs.
 * onAttach and onCreate must run before onCreateView, because the view model, validator and
 * formatter they create are used there.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.Task;

import com.google.android.material.textfield.TextInputLayout;

import api.PaymentManager;
import api.error.ErrorDetails;
import api.error.ErrorMapper;
import api.model.LoanStore;
import api.model.PurchaseResult;

import java.util.ArrayList;

import net.valdeza.turunjoukkoliikenne.activities.ui.help.HelpActivity;
import net.valdeza.turunjoukkoliikenne.dialogs.AlertDialogs;
import net.valdeza.turunjoukkoliikenne.dialogs.DialogUtils;
import net.valdeza.turunjoukkoliikenne.dialogs.ProgressDialog;
import net.valdeza.turunjoukkoliikenne.validation.RequiredFieldValidator;
import net.valdeza.turunjoukkoliikenne.utils.PhoneFormatter;
import net.valdeza.turunjoukkoliikenne.utils.SmsReceiver;
import net.payiq.tickets.R;

public class ActivationCodeFragment extends BaseStartupFragment {

    /**
     * Built in onCreate with the "field empty" message; submitCode relies on it to block an empty
     * code before any request or progress dialog.
     */
    private RequiredFieldValidator emptyFieldValidator = null;
    /**
     * Registered in onCreateView and unregistered in refreshState(false), which also nulls it;
     * null means there is nothing left to unregister.
     */
    private SmsReceiver smsReceiver;
    /**
     * Package-private, as are the view model field and submitCode, so ActivationSmsCallback and
     * the listener classes can reach them.
     */
    EditText codeInput;
    AppStartViewModel viewModel;
    private PhoneFormatter codeFormatter;
    /**
     * Empty means "not known yet"; refreshState and showPhoneNumberDialog fill it lazily, and the
     * dialog overwrites it with what the user typed.
     */
    private String phoneNumber = "";
    private TextView phoneNumberDisplay;
    private TextView expandableInfo;
    /**
     * Set at the end of onCreateView; refreshState(true) returns early until then, because it
     * writes to phoneNumberDisplay.
     */
    private boolean viewCreated = false;
    /**
     * Starts false and is set only by refreshState(true) from the view model's fragment list;
     * while false, submitCode sends nothing and just posts navigation value 6.
     */
    private boolean smsVerifySupported;
    /**
     * Non-null while a progress dialog is showing; submitCode checks it to avoid stacking a second
     * dialog, and handleActivationResult clears it.
     */
    private DialogFragment progressDialog;
    private TextInputLayout codeInputLayout;

    /**
     * Success or completed: if the returned LoanStore's steps still contain "smsverify", an
     * activation error is shown; otherwise an OK dialog navigates on via
     * NavigateBackClickListener. Failure: ErrorMapper turns the result into ErrorDetails; code 27
     * shows the server message only when it is non-empty, and any other code shows the generic
     * failure text. Both failure dialogs open the close dialog when dismissed, and a code-27
     * result with a null or empty message shows nothing.
     */
    private void handleActivationResult(PurchaseResult result) {

        // The spinner is dismissed first so no result dialog ends up behind it; clearing the field
        // lets the next submit show a fresh one.
        DialogFragment dialog = progressDialog;
        if (dialog != null)
            dialog.dismiss();
        progressDialog = null;

        if (result.isSuccess() || result.isCompleted())
        {
            // Casts the payload to LoanStore, so a successful result has to carry one.
            if (((LoanStore) result.getData()).getSteps().contains("smsverify")) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    DialogUtils.showMessageRes(activity.getSupportFragmentManager(), R.string.registration_dlg_activation_error_title, R.string.registration_dlg_activation_error_message);
                }
            } else {
                FragmentActivity activity = getActivity();
                AlertDialogs.show(activity.getSupportFragmentManager(), activity.getString(R.string.sms_verify_ok), new NavigateBackClickListener(this));
            }
        } else {
            ErrorDetails errorDetails = ErrorMapper.fromResult(result);
            int errorCode = errorDetails.getCode();
            if (errorCode == 27) {
                if (errorDetails.getMessage() != null && !"".equals(errorDetails.getMessage())) {
                    FragmentActivity activity = getActivity();
                    if (activity == null) return;
                    DialogUtils.showMessage(activity.getSupportFragmentManager(), getString(R.string.registration_dlg_failure_title), errorDetails.getMessage()).setDismissListener((DialogInterface dialog1) -> showCloseDialog());
                }
            } else {
                dialog = progressDialog;
                if (dialog != null)
                    dialog.dismiss();
                progressDialog = null;
                FragmentActivity activity = getActivity();
                if (activity == null) return;
                DialogUtils.showMessageRes(activity.getSupportFragmentManager(), R.string.registration_dlg_failure_title, R.string.registration_dlg_failure_message).setDismissListener((DialogInterface dialog1) -> showCloseDialog());
            }
        }
    }

    /**
     * Works only when SMS verification is supported and the validator accepts the layout; an empty
     * field stops here with no request sent. The trimmed text is sent, so a pasted code with
     * spaces around it still matches. The answer comes back asynchronously through the view
     * model's onRequestResult, not to this method.
     */
    void submitCode () {
        if (smsVerifySupported) {
            if (emptyFieldValidator.validate(codeInputLayout)) {
                // Repeated taps while a request is pending reuse the existing progress dialog
                // instead of opening another.
                if (progressDialog == null) {
                    FragmentActivity activity = getActivity();
                    if (activity != null)
                        progressDialog = ProgressDialog.show(activity.getSupportFragmentManager());
                }
                String code = codeInput.getText().toString().trim();
                // Submit the code for verification
                PaymentManager.getInstance().verifySmsCode(viewModel::onRequestResult, code);
            }
        } else
            viewModel.getNavigation().setValue(6);
    }

    /**
     * Any state other than GONE, INVISIBLE included, is switched to GONE, so the first tap on a
     * hidden-by-default panel shows it.
     */
    public void togglePhoneInfo(final View view) {
        if (expandableInfo.getVisibility() == View.GONE) {
            expandableInfo.setVisibility(View.VISIBLE);
        } else {
            expandableInfo.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.fragment_registration_code, container, false);

        ImageView help = view.findViewById(R.id.phone_help);

        help.setOnClickListener(this::togglePhoneInfo);

        // Receiver registration and retriever start sit in one try block, and any exception is
        // ignored, so the screen stays usable with manual code entry.
        try {
            smsReceiver = new SmsReceiver();
            smsReceiver.setListener(new ActivationSmsCallback(this));
            IntentFilter intentFilter = new IntentFilter();
            // This action is the broadcast the SMS Retriever API sends when a matching message
            // arrives, so the receiver gets only those broadcasts.
            intentFilter.addAction("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
            getContext().registerReceiver(smsReceiver, intentFilter);

            Context context = getContext();
            SmsRetrieverClient client = SmsRetriever.getClient(context);
            // The code itself never arrives through this task; it comes through the broadcast
            // receiver registered above.
            Task<Void> task = client.startSmsRetriever();
            task.addOnSuccessListener(aVoid -> {
            });

            task.addOnFailureListener(e -> {
            });
        } catch (Exception e) {
            String msg = "Exception " + e;
        }

        phoneNumberDisplay = view.findViewById(R.id.phone_number_display);
        phoneNumberDisplay.setOnClickListener(v -> showPhoneNumberDialog());
        expandableInfo = view.findViewById(R.id.expandable_phone_info);

        TextView phoneEditButton = view.findViewById(R.id.phone_edit_button);
        phoneEditButton.setOnClickListener(v -> showPhoneNumberDialog());

        codeInputLayout = view.findViewById(R.id.edActivationCode);
        // codeInput is assigned only when the layout holds an EditText.
        if (codeInputLayout.getEditText() != null)
            codeInput = codeInputLayout.getEditText();
        codeInput.setOnKeyListener(new ActivationSubmitKeyListener(this));
        codeInput.requestFocus();

        Button btnNext = view.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(v -> submitCode());

        LinearLayout layout = view.findViewById(R.id.help_button);
        if (layout != null) {
            layout.setVisibility(View.VISIBLE);
            layout.setOnClickListener(view1 -> {
                Intent intent = new Intent(getActivity(), HelpActivity.class);
                // NEW_TASK with SINGLE_TOP lets the help screen start from this fragment's context
                // and reuse an existing top instance rather than stacking duplicates.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("HELP_TOPIC", "registration");
                startActivity(intent);
            });
        }
        // Set before the observer is attached, so a refreshState(true) triggered by a response can
        // already update the view.
        viewCreated = true;
        // The view model is activity-wide, so other startup fragments share lastResponse; the tag
        // check makes only the fragment the view model marks current handle a response. Being
        // bound to the view lifecycle, the observer is removed with the view.
        viewModel.getLastResponse().observe(getViewLifecycleOwner(), lastResponse -> {
            if (lastResponse != null) {
                String currentFragment = viewModel.getCurrentFragment();
                String sessionFragment = getTag();
                if (!currentFragment.equals(sessionFragment))
                    return;
                handleActivationResult((PurchaseResult) lastResponse);
            }
        });
        return view;
    }

    /**
     * Opens a custom dialog prefilled with the known number. OK validates with codeFormatter,
     * sends the formatted number to checkTelephone, and stores and displays the raw text; the
     * dialog closes on OK even when validation fails, leaving the old number.
     */
    private void showPhoneNumberDialog() {
        Context context = getContext();
        if (context != null) {
            final Dialog dialog = new Dialog(context, R.style.AppCompatDialogStyle);
            //setting custom layout to dialog
            try {
                if (dialog.getWindow() != null)
                {
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    // requestFeature must come before setContentView, or Android throws; the
                    // surrounding try keeps a failure here from blocking the dialog.
                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                }
            } catch (Exception ignored) {};
            dialog.setContentView(R.layout.dialog_phone_number_change);

            final TextInputLayout phoneNumberInput = dialog.findViewById(R.id.phoneNumberInput);
            final EditText phoneInput = phoneNumberInput.getEditText();
            // Falls back to the view model's number only when the field is still empty, so an
            // edited number wins over it.
            if (phoneNumber.isEmpty()) {
                String localPhoneNumber = viewModel.getTelephoneNumber().getValue();
                if (localPhoneNumber != null && !localPhoneNumber.isEmpty())
                    phoneNumber = localPhoneNumber;
            }
            if (phoneInput != null) {
                phoneInput.setText(phoneNumber);
                // Moves the cursor to the end so the user can edit from the last digit.
                phoneInput.setSelection(phoneInput.length());
                phoneInput.requestFocus();
            }
            Button okButton = dialog.findViewById(R.id.buttonSend);
            okButton.setOnClickListener(v -> {
                // Validate the input
                if (codeFormatter.validate(phoneNumberInput) && phoneNumberInput.getEditText() != null) {
                    // This local shadows the field; the formatted value goes to the view model,
                    // while the raw typed text is kept for display and later prefill.
                    final String phoneNumber = phoneNumberInput.getEditText().getText().toString();
                    String formattedPN = codeFormatter.format(phoneNumber);
                    viewModel.checkTelephone(formattedPN);
                    this.phoneNumber = phoneNumber;
                    phoneNumberDisplay.setText(phoneNumber);
                }
                dialog.dismiss();
            });

            Button cancelButton = dialog.findViewById(R.id.buttonCancel);
            cancelButton.setOnClickListener(v -> {
                dialog.dismiss();
            });
            dialog.show();
        }
    }


    /**
     * Confirms leaving activation: Cancel only closes the dialog, and OK posts navigation value 17
     * before closing. Any exception while building the dialog, such as a missing context, is
     * logged and nothing is shown.
     */
    private void showCloseDialog() {
        try {
            final Dialog dialog = new Dialog(this.getContext(), R.style.AppCompatDialogStyle);
            //setting custom layout to dialog
            try {
                if (dialog.getWindow() != null)
                {
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                }
            } catch (Exception ignored) {};
            dialog.setContentView(R.layout.message_dialog);
            TextView titleView = dialog.findViewById(R.id.text_title);
            titleView.setText(R.string.registration_dlg_activation_close_title);
            TextView msgView = dialog.findViewById(R.id.text_message);
            msgView.setText(R.string.registration_dlg_activation_close_message);

            Button cancelbutton = dialog.findViewById(R.id.buttonCancel);
            cancelbutton.setOnClickListener(v -> {
                dialog.dismiss();
            });
            Button okButton = dialog.findViewById(R.id.buttonOk);
            okButton.setText(getResources().getString(R.string.dlg_exit_title));
            okButton.setOnClickListener(v -> {
                viewModel.getNavigation().setValue(17);
                dialog.dismiss();
            });
            dialog.show();
        } catch (Exception e) {
            Log.e("ActivationCodeFragment", "Exception " + e.getMessage());
        }
    }
    /**
     * screenReturn true refreshes SMS support and the shown number; false unregisters the SMS
     * receiver once.
     */
    @Override
    public void refreshState(boolean screenReturn)
    {
        if (screenReturn) {
            if (!viewCreated) return;
            // A null fragment list keeps the previous smsVerifySupported value rather than
            // resetting it.
            ArrayList<String> fragList = (ArrayList<String>) viewModel.getFragmentList().getValue();
            if (fragList != null)
                smsVerifySupported = fragList.contains("smsverify");

            // Order of sources: the field itself, then the view model's number, then the stored
            // user's number; an empty or null value at each step moves on to the next.
            if (phoneNumber.isEmpty()) {
                String localPhoneNumber = viewModel.getTelephoneNumber().getValue();
                if (localPhoneNumber != null && !localPhoneNumber.isEmpty())
                    phoneNumber = localPhoneNumber;

                if (phoneNumber.isEmpty()) {
                    localPhoneNumber = PaymentManager.getInstance().getSettingsStore().getUser().getPhoneNumber();
                    if (localPhoneNumber != null && !localPhoneNumber.isEmpty())
                        phoneNumber = localPhoneNumber;
                }
            }
            phoneNumberDisplay.setText(phoneNumber);
        } else if (smsReceiver != null) {
            try {
                Context context = getContext();
                if (context != null) {
                    // The field is nulled only after a successful unregister with a context, so a
                    // call without a context can retry later; exceptions from unregistering are
                    // ignored.
                    context.unregisterReceiver(smsReceiver);
                    smsReceiver = null;
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onDismissed() {
        // Dismissing this screen asks for confirmation through the close dialog rather than
        // leaving at once.
        showCloseDialog();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        if (activity != null)
            viewModel = new ViewModelProvider(activity).get(AppStartViewModel.class);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onCreateView, because the phone dialog and the validator check both
        // depend on these objects.
        codeFormatter = new PhoneFormatter();
        emptyFieldValidator = new RequiredFieldValidator(getResources().getString(R.string.text_validator_field_empty));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
