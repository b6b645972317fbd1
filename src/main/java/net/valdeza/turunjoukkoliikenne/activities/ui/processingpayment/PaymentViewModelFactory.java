package net.valdeza.turunjoukkoliikenne.activities.ui.processingpayment;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import api.model.Account;
import api.model.ProductSelection;

/**
 * Makes the PaymentViewModel of one payment: the account that pays, the products and the return
 * address of the payment apps.
 */
class PaymentViewModelFactory implements ViewModelProvider.Factory {
    private final Account account;
    private final ProductSelection selection;
    private final String mobilePayUri;

    PaymentViewModelFactory(Account account, ProductSelection selection, String mobilePayUri) {
        this.account = account;
        this.selection = selection;
        this.mobilePayUri = mobilePayUri;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(Class<T> modelClass) {
        return (T) new PaymentViewModel(account, selection, mobilePayUri);
    }
}
