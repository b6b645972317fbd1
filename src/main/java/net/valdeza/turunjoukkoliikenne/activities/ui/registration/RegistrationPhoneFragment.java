/*
 * Collects a phone number for registration and stores it as the telephone value of the shared,
 * activity-scoped RegistrationViewModel. onCreate fetches the view model, creates the
 * PhoneFormatter and the empty-field rule, and copies any stored number into phoneText. onStart
 * fills the field with that number or with the formatter's default. Enter, Done and the Next
 * button each run phoneFormatter.validate, keep the formatted number in phoneText and call
 * submitIfValid. submitIfValid rechecks that the field is not empty, writes the number to the view
 * model and calls nextListener.onNext.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.textfield.TextInputLayout;

import net.valdeza.turunjoukkoliikenne.activities.ui.help.HelpActivity;
import net.valdeza.turunjoukkoliikenne.validation.RequiredFieldValidator;
import net.valdeza.turunjoukkoliikenne.utils.PhoneFormatter;
import net.payiq.tickets.R;

public class RegistrationPhoneFragment extends BaseRegistrationFragment {

    private TextInputLayout phoneLayout;
    private RequiredFieldValidator emptyFieldRule;
    /**
     * Formatted number most recently accepted, or the one loaded from the view model; empty means
     * onStart shows the formatter's default number instead.
     */
    private String phoneText = "";
    private NextListener nextListener;
    private RegistrationViewModel viewModel;
    private EditText phoneEdit;
    private AppCompatButton nextButton;
    /**
     * Called directly on cancel taps with no null check, so setCancelListener must run before the
     * view is used.
     */
    private CancelListener cancelListener;
    private PhoneFormatter phoneFormatter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_registration_phone, container, false);

        final String title = this.getResources().getString(R.string.registration_p_phone_title);
        viewModel.getTitle().setValue(title);

        phoneLayout = root.findViewById(R.id.edRegistrationPhone);
        // Enter key-up validates, formats and submits; true is returned only when that path
        // reaches submitIfValid, otherwise false lets the key event continue.
        phoneLayout.getEditText().setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                if (phoneLayout != null) {
                    if (phoneFormatter.validate(phoneLayout)) {
                        EditText phoneEd = phoneLayout.getEditText();
                        if (phoneEd != null) {
                            phoneText = phoneFormatter.format(phoneEd.getText().toString());
                            submitIfValid();
                            return true;
                        }
                    }
                }
            }

            return false;
        });

        if (phoneLayout.getEditText() != null) {
            phoneEdit = phoneLayout.getEditText();
            // Done hides the keyboard and runs the same validate, format and submit path, but it
            // consumes the action even when validation fails.
            phoneEdit.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard();
                    if (phoneLayout != null) {
                        if (phoneFormatter.validate(phoneLayout)) {
                            EditText phoneEd = phoneLayout.getEditText();
                            if (phoneEd != null) {
                                phoneText = phoneFormatter.format(phoneEd.getText().toString());
                                submitIfValid();
                            }
                        }
                    }

                    return true;
                }

                return false;
            });
        }

        // Shows a number already held in phoneText as soon as the view exists; onStart sets it
        // again.
        if (!phoneText.isEmpty()) {
            phoneEdit.setText(phoneText);
        }

        LinearLayout helpButton = root.findViewById(R.id.help_button);
        if (helpButton != null) {
            helpButton.setVisibility(View.VISIBLE);
            helpButton.setOnClickListener(v -> {
                Intent intent = new Intent(getActivity(), HelpActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("HELP_TOPIC", "registration");
                startActivity(intent);
            });

            helpButton.setContentDescription(getString(R.string.accessibility_help_registration));
        }

        TextView cancelButton = root.findViewById(R.id.btnCancel);
        String cancelStr = getResources().getString(R.string.registration_dlg_cancel);
        SpannableString ss = new SpannableString(cancelStr);
        ss.setSpan(new UnderlineSpan(), 0, cancelStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        cancelButton.setText(ss);
        cancelButton.setOnClickListener(v -> cancelListener.onCancel());

        nextButton = root.findViewById(R.id.btnNext);
        // Next shares the Enter and Done logic: nothing is submitted unless the formatter accepts
        // the layout.
        nextButton.setOnClickListener(v -> {
            if (phoneLayout != null) {
                if (phoneFormatter.validate(phoneLayout)) {
                    EditText phoneEd = phoneLayout.getEditText();
                    if (phoneEd != null) {
                        phoneText = phoneFormatter.format(phoneEd.getText().toString());
                        submitIfValid();
                    }
                }
            }
        });

        return root;
    }

    /**
     * Each resume puts focus in the phone field with the cursor after the last character and
     * reapplies the Next label.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (phoneEdit != null) {
            phoneEdit.requestFocus();
            phoneEdit.setSelection(phoneEdit.getText().length());
        }

        nextButton.setText(R.string.registration_btn_next);

        Resources resources = this.getResources();
        Configuration configuration = resources.getConfiguration();

        // Only bring up the soft keyboard when no hardware keyboard is present
        if (configuration.keyboard == Configuration.KEYBOARD_NOKEYS) {
            EditText focusedEdit = phoneEdit;
            Activity activity = this.getActivity();
            if (activity != null && focusedEdit != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.showSoftInput(focusedEdit, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // With no number yet, the formatter's default number is shown with the cursor at its end
        // so typing continues after it; otherwise the held number is restored.
        if (phoneText.isEmpty()) {
            setPhoneText(phoneFormatter.getDefaultNumber());
            phoneEdit.setSelection(phoneEdit.getText().length());
        }
        else {
            setPhoneText(phoneText);
        }

    }

    /**
     * Hides the soft keyboard for the activity's focused view; it is skipped when the fragment is
     * detached, nothing is focused or the input method service is unavailable.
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

    /**
     * Null or empty text is ignored, so the field keeps its content; otherwise the cursor moves to
     * the end of the new text.
     */
    private void setPhoneText(String text) {
        if (phoneEdit != null && text != null && !text.isEmpty()) {
            phoneEdit.setText(text);
            phoneEdit.setSelection(phoneEdit.getText().length());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
    }

    void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setNextListener(NextListener nextListener) {
        this.nextListener = nextListener;
    }

    /**
     * The formatter and the empty-field rule are created here, before onCreateView and onStart use
     * them; a number saved on an earlier visit is loaded into phoneText.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (this.getActivity() != null) {
            viewModel = new ViewModelProvider(this.getActivity()).get(RegistrationViewModel.class);
        }

        phoneFormatter = new PhoneFormatter();

        String phone = (String) viewModel.getTelephone().getValue();
        if (phone != null && !phone.isEmpty()) {
            phoneText = phone;
        }

        emptyFieldRule = new RequiredFieldValidator(this.getResources().getString(R.string.text_validator_field_empty));
    }

    /**
     * Does nothing until both nextListener and the view model are set. The field is checked for
     * emptiness and the number is reformatted from the current text, and only then is it stored
     * before onNext. On an empty field the cursor is placed at the end instead.
     */
    private void submitIfValid() {
        if (nextListener != null && viewModel != null) {
            boolean valid = false;

            if (phoneLayout != null) {
                if (this.emptyFieldRule.validate(phoneLayout)) {
                    valid = true;
                    phoneText = phoneFormatter.format(phoneEdit.getText().toString());
                }
                else {
                    phoneEdit.setSelection(this.phoneEdit.getText().length());
                }
            }

            if (valid) {
                viewModel.getTelephone().setValue(phoneText);
                nextListener.onNext();
            }
        }
    }
}
