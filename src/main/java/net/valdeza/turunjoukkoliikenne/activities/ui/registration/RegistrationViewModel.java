package net.valdeza.turunjoukkoliikenne.activities.ui.registration;

import android.util.Log;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.y;

import api.PaymentManager;
import api.purchase.ErrorCallback;

import java.util.HashMap;

/**
 * State shared by the activity and its fragments. Each holder is created lazily on its first
 * getter call and kept afterwards.
 */
public class RegistrationViewModel extends ViewModel {

    private y state ;
    private y navigation ;
    private y title ;
    private y busy;
    private y askPhone;
    private y telephone;
    private y inProgress;
    private y registrationResult;
    private y email;
    private y password;

    y getState() {
        if (state == null) {
            state = new y();
        }
        return state;
    }

    y getNavigation() {
        if (navigation == null) {
            navigation = new y();
        }
        return navigation;
    }

    y getTitle() {
        if (title == null) {
            title = new y();
        }
        return title;
    }

    y getBusy() {
        if (busy == null) {
            busy = new y();
        }
        return busy;
    }

    y getAskPhone() {
        if (askPhone == null) {
            askPhone = new y();
        }
        return askPhone;
    }

    y getTelephone() {
        if (telephone == null) {
            telephone = new y();
        }
        return telephone;
    }

    y getInProgress() {
        if (inProgress == null) {
            inProgress = new y();
        }
        return inProgress;
    }

    y getRegistrationResult() {
        if (registrationResult == null) {
            registrationResult = new y();
        }
        return registrationResult;
    }

    y getEmail() {
        if (email == null) {
            email = new y();
        }
        return email;
    }

    y getPassword() {
        if (password == null) {
            password = new y();
        }
        return password;
    }

    void registerConsumer() {

        // Only an exact Boolean.FALSE marks progress and busy. The request below is sent whether
        // or not this branch runs.
        if (getInProgress().d() == Boolean.FALSE) {
            getInProgress().k(true);
            getBusy().k(true);
        }

        HashMap<String, String> params = new HashMap<>();
        String email = (String) getEmail().d();

        // consumer_str_email
        if ((email != null) && !email.isEmpty()) {
            params.put("consumer_str_email", email);
        }
        else {
            Log.e("RegistrationViewModel", "getConsumerInfoParams: Parameter " + "consumer_str_email" + " missing!");
        }

        // consumer_str_password
        String password = (String) getPassword().d();
        if ((password != null) && !password.isEmpty()) {
            params.put("consumer_str_password", password);
        }
        else {
            Log.e("RegistrationViewModel", "getConsumerInfoParams: Parameter " + "consumer_str_password" + " missing!");
        }

        // consumer_str_telephone
        String phone = (String) getTelephone().d();
        // The telephone is optional and is added silently only when present.
        if ((phone != null) && !phone.isEmpty()){
            params.put("consumer_str_telephone", phone);
        }

        PaymentManager.getInstance().getConsumerService().registerConsumer(responseHandler, params, "force_skip_cache");
    }

    // Field initializer for handling asynchronous consumer-registration responses
    private ErrorCallback responseHandler = ((result) ->
    {
        getRegistrationResult().k(result);
        return true;
    });

    /**
     * inProgress is seeded with false so the Boolean.FALSE check in registerConsumer can match on
     * the first call.
     */
    public RegistrationViewModel() {

        getEmail().k("");
        getPassword().k("");
        getInProgress().k(false);
    }

}
