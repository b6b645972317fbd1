/*
 * Holds the registration form values and flow state as untyped MutableLiveData, shared by
 * RegistrationActivity and its pages through an activity-scoped provider. Each getter creates its
 * container on first use, so callers never receive a null holder. registerConsumer collects email,
 * password and an optional telephone into a parameter map and sends it through the settings store.
 * The reply arrives in responseHandler, which stores it in registrationResult for
 * RegistrationActivity to observe.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.registration;

import android.util.Log;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import api.PaymentManager;
import api.purchase.ErrorCallback;

import java.util.HashMap;

public class RegistrationViewModel extends ViewModel {

    /**
     * These holders are raw types, so every reader casts the value it gets back.
     */
    private MutableLiveData state ;
    private MutableLiveData navigation ;
    private MutableLiveData title ;
    private MutableLiveData busy;
    private MutableLiveData askPhone;
    private MutableLiveData telephone;
    private MutableLiveData inProgress;
    private MutableLiveData registrationResult;
    private MutableLiveData email;
    private MutableLiveData password;

    MutableLiveData getState() {
        if (state == null) {
            state = new MutableLiveData();
        }
        return state;
    }

    MutableLiveData getNavigation() {
        if (navigation == null) {
            navigation = new MutableLiveData();
        }
        return navigation;
    }

    MutableLiveData getTitle() {
        if (title == null) {
            title = new MutableLiveData();
        }
        return title;
    }

    MutableLiveData getBusy() {
        if (busy == null) {
            busy = new MutableLiveData();
        }
        return busy;
    }

    MutableLiveData getAskPhone() {
        if (askPhone == null) {
            askPhone = new MutableLiveData();
        }
        return askPhone;
    }

    MutableLiveData getTelephone() {
        if (telephone == null) {
            telephone = new MutableLiveData();
        }
        return telephone;
    }

    MutableLiveData getInProgress() {
        if (inProgress == null) {
            inProgress = new MutableLiveData();
        }
        return inProgress;
    }

    MutableLiveData getRegistrationResult() {
        if (registrationResult == null) {
            registrationResult = new MutableLiveData();
        }
        return registrationResult;
    }

    MutableLiveData getEmail() {
        if (email == null) {
            email = new MutableLiveData();
        }
        return email;
    }

    MutableLiveData getPassword() {
        if (password == null) {
            password = new MutableLiveData();
        }
        return password;
    }

    void registerConsumer() {

        // Only an inProgress value that is exactly FALSE flips both flags to true. The request
        // below is sent either way.
        if (getInProgress().getValue() == Boolean.FALSE) {
            getInProgress().setValue(true);
            getBusy().setValue(true);
        }

        HashMap<String, String> params = new HashMap<>();
        String email = (String) getEmail().getValue();

        // consumer_str_email
        if ((email != null) && !email.isEmpty()) {
            params.put("consumer_str_email", email);
        }
        else {
            Log.e("RegistrationViewModel", "getConsumerInfoParams: Parameter " + "consumer_str_email" + " missing!");
        }

        // consumer_str_password
        String password = (String) getPassword().getValue();
        if ((password != null) && !password.isEmpty()) {
            params.put("consumer_str_password", password);
        }
        else {
            Log.e("RegistrationViewModel", "getConsumerInfoParams: Parameter " + "consumer_str_password" + " missing!");
        }

        // consumer_str_telephone
        String phone = (String) getTelephone().getValue();
        if ((phone != null) && !phone.isEmpty()){
            params.put("consumer_str_telephone", phone);
        }

        // Asynchronous: the result arrives later through responseHandler.
        PaymentManager.getInstance().getSettingsStore().registerConsumer(responseHandler, params, "force_skip_cache");
    }

    // Field initializer for handling asynchronous consumer-registration responses
    private ErrorCallback responseHandler = ((result) ->
    {
        getRegistrationResult().setValue(result);
        return true;
    });

    /**
     * Instance field initializers, including responseHandler, run before this body. The body seeds
     * empty credentials and inProgress false, which lets registerConsumer's FALSE check pass on
     * the first request.
     */
    public RegistrationViewModel() {

        getEmail().setValue("");
        getPassword().setValue("");
        getInProgress().setValue(false);
    }

}
