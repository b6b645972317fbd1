/*
 * Holds the LiveData channels a PIN-change screen observes and the ErrorCallback that fills some
 * of them. Each getter creates its MutableLiveData on first call and returns that same instance
 * afterwards, so observers and writers share one object per channel whatever order they call in.
 * The listener is built around this instance, so results passed to it update this view model's
 * status, loading and error-message channels. The success, close, done and new-PIN channels are
 * only exposed here.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.changepin;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import api.purchase.ErrorCallback;

public class ChangePinViewModel extends ViewModel {
    /**
     * Built during field initialization, before the constructor body runs.
     * ChangePinResultListener's constructor only stores the reference, so the view model need not
     * be complete yet.
     */
    final ErrorCallback resultListener = new ChangePinResultListener(this);

    private MutableLiveData successLiveData;
    private MutableLiveData loading;
    private MutableLiveData status;
    private MutableLiveData errorMessage;
    private MutableLiveData closeRequest;
    private MutableLiveData doneLiveData;
    private MutableLiveData newPinRequest;

    MutableLiveData getStatus() {
        if(this.status == null) {
            this.status = new MutableLiveData();
        }
        return this.status;
    }

    MutableLiveData getErrorMessage() {
        if(this.errorMessage == null) {
            this.errorMessage = new MutableLiveData();
        }
        return this.errorMessage;
    }

    MutableLiveData getCloseRequest() {
        if(this.closeRequest == null) {
            this.closeRequest = new MutableLiveData();
        }
        return this.closeRequest;
    }

    MutableLiveData getLoading() {
        if(this.loading == null) {
            this.loading = new MutableLiveData();
        }
        return this.loading;
    }

    MutableLiveData getSuccess() {
        if(this.successLiveData == null) {
            this.successLiveData = new MutableLiveData();
        }
        return this.successLiveData;
    }

    /**
     * TRUE asks ChangePinActivity to go straight to the new-PIN page.
     */
    MutableLiveData getNewPinRequest() {
        if(this.newPinRequest == null) {
            this.newPinRequest = new MutableLiveData();
        }
        return this.newPinRequest;
    }

    MutableLiveData getDone() {
        if(this.doneLiveData == null) {
            this.doneLiveData = new MutableLiveData();
        }
        return this.doneLiveData;
    }
}
