/*
 * Shows the phone number being activated and collects the activation code, which reaches the
 * shared PhoneActivationViewModel either typed (key listener or Next button) or filled in from an
 * SMS through SmsReceiver and SmsCodeListener. onCreate takes the view model from the activity
 * scope, and onCreateView relies on it already being set. The status and error live data drive the
 * visibility and text of a single error message view. The SMS receiver is registered in
 * onCreateView, unregistered in onPause and registered again in onResume, and the smsReceiver
 * field marks whether one is currently registered.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.phoneactivation;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.Task;

import com.google.android.material.textfield.TextInputLayout;

import api.PaymentManager;
import api.error.ErrorDetails;

import net.valdeza.turunjoukkoliikenne.utils.SmsCallback;
import net.valdeza.turunjoukkoliikenne.utils.SmsReceiver;
import net.valdeza.turunjoukkoliikenne.utils.PhoneFormatter;
import net.payiq.tickets.R;

/**
 * Fragment where the user enters the activation code sent to the phone number.
 *
 */
public class PhoneActivationFragment extends Fragment {
    
    /**
     * Package-private so CodeKeyListener can read the typed code from it.
     */
    TextInputLayout activationInputLayout;
    /**
     * Separate from the input layout's EditText; SmsCodeListener writes received codes here.
     */
    EditText codeEditText;
    private EditText inputEditText;
    /**
     * Activity-scoped, so it is shared with PhoneChangeFragment and outlives recreation of this
     * fragment.
     */
    PhoneActivationViewModel viewModel;
    /**
     * Non-null only while a receiver is registered with the activity; onPause clears it and
     * onResume checks it to avoid a second registration.
     */
    private SmsReceiver smsReceiver = null;
    private TextView phoneNumberDisplay;
    private TextView errorMessageView;
    
    public PhoneActivationFragment() {
        // Required empty constructor
    }
    
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_phone_activation, container, false);
        
        // The first getStatusLiveData call also starts the consumer info request while the status
        // has no value yet. Observers tied to the view lifecycle are dropped when the view is
        // destroyed.
        viewModel.getStatusLiveData().observe(getViewLifecycleOwner(), v -> updateErrorVisibility());
        
        // getErrorLiveData seeds an empty ErrorDetails on first access, so showError is first
        // called with that default object.
        viewModel.getErrorLiveData().observe(getViewLifecycleOwner(), error -> showError((ErrorDetails) error));
        
        // Setup the sms broadcast receiver
        try {
            SmsCallback listener = new SmsCodeListener(this);
            smsReceiver = new SmsReceiver();
            smsReceiver.setListener(listener);
            
            // Create intent filter to listen for SMS retrieval
            IntentFilter intentFilter = new IntentFilter();
            // Broadcast action delivered by the Play services SMS Retriever API when a matching
            // message arrives.
            intentFilter.addAction("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.registerReceiver(smsReceiver, intentFilter);
                
                // Start the SMS Retriever to listen for incoming SMS
                SmsRetrieverClient client = SmsRetriever.getClient(activity);
                
                // Started only here; onResume registers the receiver again but does not restart
                // the retriever.
                Task<Void> task = client.startSmsRetriever();
                
                task.addOnSuccessListener(aVoid -> {
                    // SMS Retriever started successfully
                });
                
                task.addOnFailureListener(e -> {
                    // Error starting SMS Retriever
                });
            }
            
        } catch (Exception ex) {
            String msg = "Exception " + ex;
        }
        
        activationInputLayout = view.findViewById(R.id.edActivationCode);
        codeEditText = view.findViewById(R.id.editTextCode);
        phoneNumberDisplay = view.findViewById(R.id.phone_number_display);
        
        // An empty string from the view model, its initial value, triggers the fallback below; a
        // null stored user number then skips both sending and display.
        String phoneNumber = viewModel.getPhoneNumber();
        if (phoneNumber.isEmpty()) {
            // Hae puhelinnumero suoraan Payment Manager user datasta
            phoneNumber = PaymentManager.getInstance().getSettingsStore().getUser().getPhoneNumber();
        }
        if (phoneNumber != null && !phoneNumber.isEmpty()) {
            // Example: view model empty, stored user number N gives sendPhoneNumber(N), which
            // matches the stored number and so sends no update; it only records and displays N.
            viewModel.sendPhoneNumber(phoneNumber);
            phoneNumberDisplay.setText(phoneNumber);
        }
        
        // Alusta virheilmoitus näkymä
        errorMessageView = view.findViewById(R.id.phone_error_message);
        errorMessageView.setText("");
        errorMessageView.setVisibility(View.GONE);
        
        if (activationInputLayout.getEditText() != null)
            inputEditText = activationInputLayout.getEditText();
        
        inputEditText.setOnKeyListener(new CodeKeyListener(this));
        inputEditText.requestFocus();
        
        Button nextButton = view.findViewById(R.id.btnNext);
        nextButton.setOnClickListener(v -> {
            if (activationInputLayout.getEditText() != null) {
                String code = activationInputLayout.getEditText().getText().toString();
                if (!code.isEmpty())
                    viewModel.verifyCode(code);
            }
        });
        
        return view;
    }
    
    private void updateErrorVisibility() {
        Integer status = (Integer) viewModel.getStatusLiveData().getValue();
        if (status == null)
            return;
        // Statuses not listed, such as SUCCESSFUL or CARRIER_CONFIRMED, leave the visibility as it
        // is, the same as UNDER_PROGRESS.
        switch (status) {
            // Kun kirjautuminen on menossa (4), säilytä nykyinen tila muuttamatta
            case PhoneActivationViewModel.VERIFICATION_UNDER_PROGRESS:
                break;
            case PhoneActivationViewModel.VERIFICATION_REJECTED:
            case PhoneActivationViewModel.VERIFICATION_COMPLETED:
                errorMessageView.setVisibility(View.GONE);
                break;
            case PhoneActivationViewModel.VERIFICATION_PENDING:
            case PhoneActivationViewModel.VERIFICATION_FAILED:
                errorMessageView.setVisibility(View.VISIBLE);
                break;
        }
    }
    
    private void showError(ErrorDetails error) {
        if (error != null) {
            int code = error.getCode();
            String title = error.getTitle();
            // Only the message is shown, and only when the error has a non-empty title; otherwise
            // the previous text stays.
            if (!title.isEmpty()) {
                String message = error.getMessage();
                errorMessageView.setText(message);
            }
        }
    }
    
    @Override
    public void onAttach(@NonNull Context context) {
        if (getActivity() == null)
            return;
        super.onAttach(context);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() == null)
            return;
        
        PhoneFormatter phoneUtil = new PhoneFormatter();
        
        viewModel = new ViewModelProvider(getActivity()).get(PhoneActivationViewModel.class);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        
        // Unregister SmsReceiver if it exists
        if (smsReceiver != null) {
            try {
                if (getActivity() == null)
                    return;
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; that is ignored here, and the field is cleared only after a
                // successful unregister.
                getActivity().unregisterReceiver(smsReceiver);
                smsReceiver = null;
            } catch (Exception ignored) {
            
            }
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // Register the SmsReceiver again if onPause removed it
        FragmentActivity activity = getActivity();
        // On the first resume after onCreateView the field is already set, so nothing is
        // registered twice; after onPause it is null and a fresh receiver is created.
        if (smsReceiver == null && activity != null) {
            try {
                SmsReceiver receiver = new SmsReceiver();
                receiver.setListener(new SmsCodeListener(this));
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
                activity.registerReceiver(receiver, intentFilter);
                // Assigned only after registration succeeds, so a failed attempt is tried again on
                // the next resume.
                smsReceiver = receiver;
            } catch (Exception ignored) {
            }
        }
    }
}
