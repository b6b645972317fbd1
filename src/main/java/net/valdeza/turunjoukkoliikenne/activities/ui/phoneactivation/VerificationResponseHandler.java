/*
 * Turns the reply to the view model's first consumer info request into a status. Type 1 with an
 * empty telephone gives SUCCESSFUL, type 1 with a telephone stores that number and gives PENDING,
 * and any other type or an error callback gives FAILED.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.phoneactivation;

import api.callback.ResultCallback;
import api.model.LoanStore;
import api.model.PurchaseResult;

class VerificationResponseHandler implements ResultCallback {
    final PhoneActivationViewModel viewModel;
    
    VerificationResponseHandler(PhoneActivationViewModel viewModel) {
        this.viewModel = viewModel;
    }
    
    @Override
    public boolean onResult(PurchaseResult response) {
        viewModel.currentResponse = response;
        int status;
        if (response.getType() == 1) {
            LoanStore loan = response.getData();
            if (loan.getTelephone().isEmpty()) {
                status = PhoneActivationViewModel.VERIFICATION_SUCCESSFUL;
            } else {
                viewModel.phoneNumber = loan.getTelephone();
                status = PhoneActivationViewModel.VERIFICATION_PENDING;
            }
        } else {
            status = PhoneActivationViewModel.VERIFICATION_FAILED;
        }
        viewModel.statusLiveData.setValue(status);
        return false;
    }
    
    /**
     * This is the error callback for the response.
     */
    @Override
    public boolean onError(PurchaseResult response) {
        // Neither this callback nor onResult posts an ErrorDetails; views get details from
        // currentResponse.
        viewModel.statusLiveData.setValue(PhoneActivationViewModel.VERIFICATION_FAILED);
        viewModel.currentResponse = response;
        return false;
    }
}
