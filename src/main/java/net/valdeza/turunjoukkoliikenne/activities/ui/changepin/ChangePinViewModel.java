package net.valdeza.turunjoukkoliikenne.activities.ui.changepin;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.y;

import api.purchase.ErrorCallback;

/**
 * Every holder is created on the first call to its getter and reused after that, so repeated calls
 * return the same instance. The fields are never read directly.
 */
public class ChangePinViewModel extends ViewModel {
    /**
     * Built during field initialisation, before any holder exists. The listener reaches holders
     * only through the getters, whose lazy creation covers that order.
     */
    final ErrorCallback resultListener = new ChangePinResultListener(this);

    private y successLiveData;
    private y loading;
    private y status;
    private y errorMessage;
    private y closeRequest;
    private y doneLiveData;

    y getStatus() {
        if(this.status == null) {
            this.status = new y();
        }
        return this.status;
    }

    y getErrorMessage() {
        if(this.errorMessage == null) {
            this.errorMessage = new y();
        }
        return this.errorMessage;
    }

    y getCloseRequest() {
        if(this.closeRequest == null) {
            this.closeRequest = new y();
        }
        return this.closeRequest;
    }

    y getLoading() {
        if(this.loading == null) {
            this.loading = new y();
        }
        return this.loading;
    }

    y getSuccess() {
        if(this.successLiveData == null) {
            this.successLiveData = new y();
        }
        return this.successLiveData;
    }

    y getDone() {
        if(this.doneLiveData == null) {
            this.doneLiveData = new y();
        }
        return this.doneLiveData;
    }
}
