/*
 * Password stage of the PIN change, backed by the activity-scoped ChangePinViewModel. The view
 * model's error message appears under the field, and empty text hides it. The info text shows only
 * with a close request. The next button and a key listener both call submitPassword.
 * submitPassword validates the input, stores it as the done value, sets status 3 for the progress
 * dialog, and resets the session with ChangePasswordAction run afterwards.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.changepin;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.textfield.TextInputLayout;

import api.PaymentManager;

import net.valdeza.turunjoukkoliikenne.validation.PasswordRule;
import net.payiq.tickets.R;

/**
 * Asks the user for the account password.
 */


public class EnterPasswordFragment extends Fragment {

    /**
     * Built in onAttach because it needs resources; submitPassword uses it.
     */
    private PasswordRule validator;
    private TextView infoText, errorText;

    private AppCompatButton nextButton;
    private EditText passwordInput;
    private TextInputLayout passwordLayout;

    private ChangePinViewModel viewModel;

    // Validates the password and starts the password check
    static void submitPassword(EnterPasswordFragment fragment) {
        // Nothing happens when the layout is missing or validation fails.
        TextInputLayout layout = fragment.passwordLayout;
        if (layout != null && fragment.validator.validate(layout)) {
            String password = fragment.passwordInput.getText().toString();
            // The done value is written before resetSession, so ChangePasswordAction can read it
            // as the new password.
            fragment.viewModel.getDone().setValue(password);
            ChangePinViewModel viewModel = fragment.viewModel;
            viewModel.getStatus().setValue(3);
            PaymentManager.getInstance().resetSession(new ChangePasswordAction(viewModel));
        }
    }

    @Override
    public void onAttach(@androidx.annotation.NonNull Context context) {
        super.onAttach(context);
        validator = new PasswordRule(getResources());
    }

    @Override
    public void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            viewModel = new ViewModelProvider(getActivity()).get(ChangePinViewModel.class);
        }
    }

    @androidx.annotation.Nullable
    @Override
    public View onCreateView(@androidx.annotation.NonNull LayoutInflater inflater,  @androidx.annotation.Nullable ViewGroup container,
                             @androidx.annotation.Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_enter_password, container, false);

        errorText = view.findViewById(R.id.errorMessage);

        // A null text leaves the view unchanged; empty text hides it.
        viewModel.getErrorMessage().observe(getViewLifecycleOwner(), text -> {
            if (text != null) {
                errorText.setText((String) text);
                errorText.setVisibility(((String) text).isEmpty() ? View.GONE : View.VISIBLE);
            }
        });

        infoText = view.findViewById(R.id.infoMessage);

        // The info message appears only when the close request came from the FromAcceptPurchase
        // extra.
        if (viewModel.getCloseRequest().getValue() == Boolean.TRUE) {
            infoText.setVisibility(View.VISIBLE);
        } else {
            infoText.setVisibility(View.GONE);
        }

        passwordLayout = view.findViewById(R.id.passwordInput);
        // passwordInput and its key listener are set only when the layout is found.
        if (passwordLayout != null) {
            passwordInput = passwordLayout.getEditText();

            passwordInput.setOnKeyListener(new PasswordKeyListener(this));
        }

        nextButton = view.findViewById(R.id.nextButton);

        nextButton.setOnClickListener(new NextButtonListener(this));

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {

        super.onResume();

        // Only without a hardware keyboard is the cursor moved to the end, the field focused and
        // the soft keyboard requested.
        if (getResources().getConfiguration().keyboard == Configuration.KEYBOARD_NOKEYS) {
            passwordInput.setSelection ( passwordInput.getText().length()) ;
            passwordInput.requestFocus();
            Context ctx = getActivity();
            if (ctx != null) {
                InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(passwordInput, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }


    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
