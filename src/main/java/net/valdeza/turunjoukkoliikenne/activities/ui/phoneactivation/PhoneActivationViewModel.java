/*
 * Holds the phone activation state shared by the activity's fragments and sends requests to
 * PaymentManager's settings store. Requests start from getStatusLiveData (first consumer info
 * fetch), sendPhoneNumber (telephone update) and verifyCode (code check). Each of the three sets
 * UNDER_PROGRESS when it sends. Its callback later writes currentResponse, possibly phoneNumber, a
 * status constant and, on failure, an ErrorDetails. Views observe the status live data and read
 * currentResponse for details.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.phoneactivation;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import api.PaymentManager;
import api.error.ErrorDetails;
import api.error.ErrorMapper;
import api.model.LoanStore;
import api.model.PurchaseResult;

import java.util.HashMap;

/**
 * ViewModel shared by the phone activation fragments. It holds the phone number,
 * the verification status and the latest server response.
 *
 */
public class PhoneActivationViewModel extends ViewModel {
    // Submission status for monitoring by views
    static final int VERIFICATION_FAILED = -1;
    /**
     * PhoneActivationFragment switches on these values; PhoneChangeFragment reacts only to FAILED.
     */
    static final int VERIFICATION_CARRIER_CONFIRMED = -2;
    static final int VERIFICATION_SUCCESSFUL = 1;
    static final int VERIFICATION_REJECTED = 2;
    static final int VERIFICATION_PENDING = 3;
    static final int VERIFICATION_UNDER_PROGRESS = 4;
    static final int VERIFICATION_COMPLETED = 5;
    // Live data holding the current submission status
    final MutableLiveData statusLiveData = new MutableLiveData();
    
    /**
     * Holds ErrorDetails objects and is always read through getErrorLiveData, which seeds an empty
     * one on first access.
     */
    private final MutableLiveData errorLiveData = new MutableLiveData();
    
    // string telephone number
    String phoneNumber = "";
    
    // The current response from the server
    PurchaseResult currentResponse = null;
    
    /**
     * Get live data for submission status
     */
    public MutableLiveData getStatusLiveData() {
        // Lazy start: only the first call, while the value is still null, sets UNDER_PROGRESS and
        // asks the settings store for consumer info, which VerificationResponseHandler handles;
        // later calls just return the live data.
        if (statusLiveData.getValue() == null) {
            statusLiveData.setValue(VERIFICATION_UNDER_PROGRESS);
            statusLiveData.setValue(VERIFICATION_UNDER_PROGRESS);
            PaymentManager payment = PaymentManager.getInstance();
            payment.getSettingsStore().requestConsumerInfo(new VerificationResponseHandler(this), new HashMap<>(), "force_skip_cache", false);
        }
        return statusLiveData;
    }
    
    // Common response handler method that sets live data based on response type
    public boolean handleResponse(PurchaseResult response) {
        // Stored before the status is set, so observers reading getCurrentResponse see this
        // response.
        currentResponse = response;
        int status = response.getType();
        // Type 1 with an empty telephone gives COMPLETED; with a telephone it records that number
        // and gives PENDING.
        if (response.getType() == 1) {
            LoanStore loan = response.getData();
            if (loan.getTelephone().isEmpty())
                statusLiveData.setValue(VERIFICATION_COMPLETED);
            else {
                phoneNumber = loan.getTelephone();
                statusLiveData.setValue(VERIFICATION_PENDING);
            }
        } else {
            // Type 64 fails like any other type but also records a phone number: the loan's, or
            // the stored user's when the loan's is empty.
            if (response.getType() == 64) {
                statusLiveData.setValue(VERIFICATION_FAILED);
                getErrorLiveData().setValue(ErrorMapper.fromResult(response));
                LoanStore loan = response.getData();
                phoneNumber = loan.getTelephone().isEmpty() ? PaymentManager.getInstance().getSettingsStore().getUser().getPhoneNumber() : loan.getTelephone();
            } else {
                statusLiveData.setValue(VERIFICATION_FAILED);
                getErrorLiveData().setValue(ErrorMapper.fromResult(response));
            }
        }
        return false;
    }
    
    /**
     * Get the phone number if it has already been set
     */
    String getPhoneNumber() {
        return phoneNumber;
    }
    
    /**
     * Get the current server response
     */
    public PurchaseResult getCurrentResponse() {
        return currentResponse;
    }
    
    /**
     * Get live data for error messages
     */
    MutableLiveData getErrorLiveData() {
        if (errorLiveData.getValue() == null)
            errorLiveData.setValue(new ErrorDetails());
        return errorLiveData;
    }
    
    /**
     * Null or empty codes return before any state changes; otherwise the code is sent as the
     * verifyid parameter.
     */
    void verifyCode(String code) {
        if (code == null)
            return;
        if (code.isEmpty())
            return;
        HashMap<String, String> params = new HashMap<>();
        params.put("verifyid", code);
        statusLiveData.setValue(VERIFICATION_UNDER_PROGRESS);
        PaymentManager payment = PaymentManager.getInstance();
        payment.getSettingsStore().updateConsumer(response -> {
            currentResponse = response;
            int status;
            if (response.getType() == 1) {
                LoanStore loan = response.getData();
                // Success here gives COMPLETED or CARRIER_CONFIRMED, never PENDING;
                // PhoneActivationFragment leaves its error view unchanged for CARRIER_CONFIRMED.
                if (loan.getTelephone().isEmpty())
                    status = VERIFICATION_COMPLETED;
                else
                    status = VERIFICATION_CARRIER_CONFIRMED;
            } else {
                status = VERIFICATION_FAILED;
                getErrorLiveData().setValue(ErrorMapper.fromResult(response));
            }
            statusLiveData.setValue(status);
            return true;
        }, params, null);
    }
    
    public void sendPhoneNumber(String phoneNumber) {
        if (phoneNumber == null)
            return;
        this.phoneNumber = phoneNumber;
        if (phoneNumber.isEmpty())
            return;
        PaymentManager payment = PaymentManager.getInstance();
        String phone = payment.getSettingsStore().getUser().getPhoneNumber();
        
        // No request is sent when the number equals the one already stored for the user, so the
        // status stays as it was.
        if (phone.equals(phoneNumber))
            return;
        
        HashMap<String, String> params = new HashMap<>();
        params.put("consumer_str_telephone", phoneNumber);
        statusLiveData.setValue(VERIFICATION_UNDER_PROGRESS);
        payment.getSettingsStore().updateConsumer(this::handleResponse, params, null);
    }
}
