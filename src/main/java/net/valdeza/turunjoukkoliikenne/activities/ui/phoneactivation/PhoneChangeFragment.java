/*
 * Lets the user type a new phone number and hands it to an OnPhoneEnteredListener that the host
 * sets through setListener. The Enter key path validates the number and formats it with
 * PhoneFormatter before reporting it, while the Next button reports the raw text. The fragment
 * observes the status of the activity-scoped view model, so a FAILED status shows an error dialog
 * built from the latest server response. onCreate must create phoneUtils and the view model before
 * onCreateView and onResume use them.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.phoneactivation;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.NetworkPolicy;

import api.error.ErrorDetails;
import api.error.ErrorMapper;
import api.model.PurchaseResult;

import net.valdeza.turunjoukkoliikenne.dialogs.AlertDialogs;
import net.valdeza.turunjoukkoliikenne.utils.ErrorDialogHelper;
import net.valdeza.turunjoukkoliikenne.utils.PhoneFormatter;
import net.payiq.tickets.R;

/**
 * Fragment for entering a new phone number.
 *
 */
public class PhoneChangeFragment extends Fragment {
    
    private TextInputLayout phoneInputLayout;
    private EditText phoneEditText;
    private AppCompatButton nextButton;
    private PhoneActivationViewModel viewModel;
    /**
     * Last number reported to the listener: formatted on the Enter path, raw on the Next path.
     */
    private String lastPhone = "";
    private PhoneFormatter phoneUtils;
    private OnPhoneEnteredListener listener;
    
    /**
     * Create a simple phone view instance.
     */
    public PhoneChangeFragment() {
        // Required empty constructor
    }
    
    
    private void showVerificationError() {
        // Runs on every status change and reads the current value; only FAILED leads to a dialog.
        Integer status = (Integer) viewModel.getStatusLiveData().getValue();
        if (status == null)
            return;
        
        if (status == PhoneActivationViewModel.VERIFICATION_FAILED) {
            PurchaseResult response = viewModel.getCurrentResponse();
            if (response != null) {
                ErrorDetails error = ErrorMapper.fromResult(response);
                // Error code 31 gets a simple alert whose dismissal moves focus back to the phone
                // field; any other code uses the generic error dialog for the response.
                if (error.getCode() == 31) {
                    String error_message = ErrorDialogHelper.getErrorMessage(error, getActivity());
                    AlertDialogs.showAlert(getParentFragmentManager(), error_message, (dialog, which) -> {
                        EditText edt = phoneInputLayout.getEditText();
                        if (edt != null)
                            edt.requestFocus();
                    });
                } else {
                    ErrorDialogHelper.showErrorDialog(getParentFragmentManager(), getActivity(), response);
                }
            }
        }
    }
    
    public boolean handleEnterKey(View view,int keyCode,KeyEvent event)
    {
        boolean proceed=false;
        // A key press delivers ACTION_DOWN then ACTION_UP, so acting only on ACTION_UP reports the
        // number once per Enter press.
        if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
            if (phoneInputLayout != null) {
                if (phoneUtils.isValid(phoneInputLayout)) {
                    if (phoneInputLayout.getEditText() != null) {
                        lastPhone = phoneUtils.format(phoneInputLayout.getEditText().getText().toString());
                        proceed=true;
                        if (listener != null) {
                            listener.onPhoneEntered(lastPhone);
                        }
                    }
                }
            }
        }
        // Returning true consumes the key event only when a valid number was accepted, so other
        // keys still reach the EditText.
        return proceed;
    }
    
    /**
     * Unlike the Enter path, no validation or formatting is applied here.
     */
    public void onNextClicked(@Nullable View view) {
        if (phoneEditText != null) { // Check if EditText is not null
            String phoneNumber = phoneEditText.getText().toString();
            lastPhone = phoneNumber;
            if (listener != null) {
                listener.onPhoneEntered(phoneNumber);
            }
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // Each resume refills the field from PhoneFormatter's initial text, replacing anything
        // typed before the pause, and moves the cursor to the end.
        String phone = phoneUtils.getInitialText();
        nextButton.setText(R.string.registration_btn_next);
        phoneEditText.setText(phone);
        phoneEditText.setSelection(phoneEditText.getText().length());
        
        phoneEditText.requestFocus();
        
        if (phoneEditText != null) {
            Context context = getContext();
            if (context != null) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(phoneEditText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }
    }
    
    public void setListener(@Nullable OnPhoneEnteredListener listener) {
        this.listener = listener;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            // Activity scope shares the instance with PhoneActivationFragment, so a status set
            // there also reaches this fragment's observer.
            viewModel = new ViewModelProvider(getActivity()).get(PhoneActivationViewModel.class);
        }
        phoneUtils = new PhoneFormatter(); // Create phoneUtils instance
    }
    
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.phone_change_fragment, container, false);
        phoneInputLayout = view.findViewById(R.id.phone_validator_input_layout);
        phoneEditText = phoneInputLayout.getEditText();
        // Load the background image
        ImageView backgroundImage = view.findViewById(R.id.phoneChangeBackgroundImage);
        // Passes Picasso's OFFLINE network policy for the background image.
        ErrorDialogHelper.loadImage(getContext(), backgroundImage, "background_main", NetworkPolicy.OFFLINE);
        
        // Observing here starts the first consumer info request if no status exists yet.
        viewModel.getStatusLiveData().observe(getViewLifecycleOwner(), response -> showVerificationError());
        
        // Get the next button
        nextButton = view.findViewById(R.id.btnNext);
        
        phoneEditText.setOnKeyListener(this::handleEnterKey);
        
        // Set the click listener for the next button
        nextButton.setOnClickListener(this::onNextClicked);
        return view;
    }
}
