/*
 * Collects an email address and password for registration, validates both fields and hands them to
 * the shared, activity-scoped RegistrationViewModel. onAttach creates the empty-field rule.
 * onCreate fetches the view model and copies any stored email and password into emailText and
 * passwordText. onCreateView builds the validators and wires the widgets, and onStart writes the
 * cached values back into the fields. Enter or Done on a field only validates that field, while
 * the Next button runs submitIfValid, which stores both values in the view model and calls
 * submitListener.onDone.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.registration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.textfield.TextInputLayout;

import net.valdeza.turunjoukkoliikenne.activities.ui.help.HelpActivity;
import net.valdeza.turunjoukkoliikenne.validation.EmailValidator;
import net.valdeza.turunjoukkoliikenne.validation.PasswordRule;
import net.valdeza.turunjoukkoliikenne.validation.RequiredFieldValidator;
import net.valdeza.turunjoukkoliikenne.validation.ValidatorChain;
import net.payiq.tickets.R;

public class RegistrationEmailFragment extends BaseRegistrationFragment {

    private LinearLayout emailView;
    private LinearLayout buttonsView;
    private TextInputLayout emailLayout;
    private TextInputLayout passwordLayout;
    /**
     * Receives onDone after a successful submit; submitIfValid calls it without a null check, so
     * setSubmitListener must run before Next can be tapped.
     */
    private SimpleListener submitListener;

    private EmailValidator invalidEmailRule;
    private RequiredFieldValidator emptyFieldRule;

    /**
     * Runs the invalid-email rule and then the required-field rule against the email layout; it is
     * built once per fragment instance, so a recreated view reuses it.
     */
    private ValidatorChain emailValidator;
    private PasswordRule passwordValidator;
    /**
     * Last email that passed validation or was loaded from the view model; onStart copies it back
     * into the field, and the empty default means there is nothing to restore. passwordText
     * follows the same rule.
     */
    private String emailText = "";
    private String passwordText = "";

    protected ActionListener navigator;

    private EditText emailEdit;
    private EditText passwordEdit;

    private RegistrationViewModel viewModel;

    /**
     * Both values reach the view model only when both validators pass; on failure nothing is
     * stored and onDone is not called.
     */
    private void submitIfValid() {
        boolean valid = validateEmail();
        // Both fields are validated so that every error is shown at once
        valid = validatePassword() && valid;

        if (valid) {
            viewModel.getEmail().setValue(emailText);
            viewModel.getPassword().setValue(passwordText);
            this.submitListener.onDone();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_registration_email, container, false);

        // Sets this step's title on the shared view model, which onCreate obtains from the host
        // activity.
        final String title = this.getResources().getString(R.string.registration_p_email_title);
        viewModel.getTitle().setValue(title);

        emailView = root.findViewById(R.id.email_view);
        emailView.setVisibility(View.GONE);
        buttonsView = root.findViewById(R.id.buttons_view);
        buttonsView.setVisibility(View.GONE);
        TextView registrationGdpr = root.findViewById(R.id.registration_email_gdpr);
        registrationGdpr.setVisibility(View.VISIBLE);



        emailLayout = root.findViewById(R.id.edRegistrationEmail);
        passwordLayout = root.findViewById(R.id.edRegistrationPassword);

        // invalidEmailRule also marks that the chain already exists, so the chain is built only
        // once; emptyFieldRule is non-null here because onAttach runs before onCreateView.
        if (invalidEmailRule == null) {
            invalidEmailRule = new EmailValidator(this.getResources().getString(R.string.text_validator_invalid_email));

            emailValidator = new ValidatorChain();
            emailValidator.addRule(invalidEmailRule);
            emailValidator.addRule(emptyFieldRule);
        }

        // PasswordRule is constructed from the fragment's Resources and, like the email chain,
        // survives a recreated view.
        if (this.passwordValidator == null) {
            this.passwordValidator = new PasswordRule(getResources());
        }


        this.emailView.setVisibility(View.VISIBLE);
        this.buttonsView.setVisibility(View.VISIBLE);

        LinearLayout helpButton = root.findViewById(R.id.help_button);
        if (helpButton != null) {
            helpButton.setVisibility(View.VISIBLE);
            // Both help controls start HelpActivity with the same flags and the HELP_TOPIC extra
            // set to registration; either control may be missing from the layout, hence the null
            // checks.
            helpButton.setOnClickListener(v -> {
                Intent intent = new Intent(getActivity(), HelpActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("HELP_TOPIC", "registration");
                startActivity(intent);
            });

            helpButton.setContentDescription(getString(R.string.accessibility_help_registration));
        }

        ImageView payiqHelp = root.findViewById(R.id.payiq_help);
        if (payiqHelp != null) {
            payiqHelp.setOnClickListener(v -> {
                Intent intent = new Intent(getActivity(), HelpActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("HELP_TOPIC", "registration");
                startActivity(intent);
            });
        }


        // Enter or Done validates only the email field and does not submit; returning true
        // consumes the event, while other actions return false so default handling proceeds. The
        // password field is wired the same way.
        if (emailLayout.getEditText() != null) {
            emailEdit = emailLayout.getEditText();
            emailEdit.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard();
                    validateEmail();
                    return true;
                }

                return false;
            });
            emailEdit.setOnKeyListener((v, keyCode, event) -> {
                // Only the key-up of Enter counts, so one press validates once rather than on both
                // down and up.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    validateEmail();
                    return true;
                }

                return false;
            });
        }

        if (passwordLayout != null) {
            if ( passwordLayout.getEditText() != null) {
                passwordEdit = passwordLayout.getEditText();
                passwordEdit.setOnEditorActionListener((v, actionId, event) -> {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        hideKeyboard();
                        validatePassword();
                        return true;
                    }

                    return false;
                });
                passwordEdit.setOnKeyListener((v, keyCode, event) -> {
                    if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                        validatePassword();
                        return true;
                    }

                    return false;
                });

            }
        }

        TextView cancelButton = root.findViewById(R.id.btnCancel);
        String cancelStr = getResources().getString(R.string.registration_dlg_cancel);
        SpannableString ss = new SpannableString(cancelStr);
        // The underline spans the whole cancel label, from index 0 to its length; tapping it calls
        // navigator.onAction.
        ss.setSpan(new UnderlineSpan(), 0, cancelStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        cancelButton.setText(ss);
        cancelButton.setOnClickListener(v -> navigator.onAction());

        Button nextButton = (AppCompatButton) root.findViewById(R.id.btnNext);
        nextButton.setText(R.string.registration_btn_next);
        // Next is the only path that stores the values and notifies submitListener.
        nextButton.setOnClickListener(v -> submitIfValid());

        return root;
    }



    /**
     * An empty email field gets focus, otherwise the password field does; for example, returning
     * with a saved email puts the cursor straight into the password.
     */
    @Override
    public void onResume() {
        super.onResume();

        Resources resources = this.getResources();
        Configuration configuration = resources.getConfiguration();
        EditText focusedEdit;

        // Only bring up the soft keyboard when no hardware keyboard is present
        if (configuration.keyboard == Configuration.KEYBOARD_NOKEYS) {
            if (emailEdit.getText().toString().isEmpty()) {
                emailEdit.requestFocus();
                focusedEdit = emailEdit;
            }
            else {
                passwordEdit.requestFocus();
                focusedEdit = passwordEdit;
            }

            this.showKeyboard(focusedEdit);
        }
    }

    /**
     * Writes the cached email and password back into the fields each time the fragment starts;
     * empty cached values leave the fields as they are.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!this.emailText.isEmpty()) {
            String text = this.emailText;
            if (emailEdit != null && text != null && !text.isEmpty()) {
                emailEdit.setText(text);
            }
        }
        if (!this.passwordText.isEmpty()) {
            String text = this.passwordText;
            if (passwordEdit != null && text != null && !text.isEmpty()) {
                passwordEdit.setText(text);
            }
        }
    }



    /**
     * Hides the soft keyboard for whichever view has focus in the activity; does nothing when
     * detached, when no view is focused or when the input method service is unavailable.
     */
    private void hideKeyboard() {
        Activity activity = this.getActivity();
        if (activity != null) {
            View view = activity.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    private void showKeyboard(View view) {
        Activity activity = this.getActivity();
        if (activity != null && view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Returns true only when the layout and its EditText exist and every rule in the chain accepts
     * it; only then is emailText updated, so a rejected entry keeps the previous valid value
     * cached.
     */
    private boolean validateEmail() {
        boolean valid = false;

        if (emailLayout != null && emailLayout.getEditText() != null) {
            EditText emailEd = emailLayout.getEditText();
            if (emailValidator.validate(emailLayout)) {
                valid = true;
                emailText = emailEd.getText().toString();
            }
        }

        return valid;
    }

    /**
     * Same pattern for the password: passwordText changes only when PasswordRule accepts the
     * layout.
     */
    private boolean validatePassword() {
        boolean valid = false;

        if (passwordLayout != null) {
            EditText passwordEd = passwordLayout.getEditText();

            if (passwordEd != null) {
                if (passwordValidator.validate(passwordLayout)) {
                    valid = true;
                    passwordText = passwordEdit.getText().toString();
                }
            }
        }

        return valid;
    }

    /**
     * Both attach overloads create the empty-field rule, so it exists whichever one runs; if both
     * run, the second instance replaces the first.
     */
    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        this.emptyFieldRule = new RequiredFieldValidator(this.getResources().getString(R.string.text_validator_field_empty));
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.emptyFieldRule = new RequiredFieldValidator(this.getResources().getString(R.string.text_validator_field_empty));

    }

    /**
     * The view model is scoped to the host activity, so email and password stored on an earlier
     * visit are copied into the cache; null or empty stored values keep the empty defaults.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (this.getActivity() != null) {
            viewModel = new ViewModelProvider(this.getActivity()).get(RegistrationViewModel.class);
        }


        String email = (String) viewModel.getEmail().getValue();
        if (email != null && !email.isEmpty()) {
            this.emailText = email;
        }
        String password = (String) viewModel.getPassword().getValue();
        if (password != null && !password.isEmpty()) {
            this.passwordText = password;
        }
    }

    /**
     * Closes the soft keyboard so it is not left open once the fragment stops being interactive.
     */
    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
    }

    public void setSubmitListener(SimpleListener submitListener) {
        this.submitListener = submitListener;
    }
}
