package net.valdeza.turunjoukkoliikenne.activities;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import api.PaymentManager;
import api.model.Account;
import api.model.PurchaseResult;
import api.purchase.ErrorCallback;

import java.util.ArrayList;

import net.payiq.tickets.R;

import org.json.JSONObject;

final class PaymentMethodsResultCallback implements ErrorCallback {
    final ConsumerAccountsPaymentCallback callback;

    PaymentMethodsResultCallback(ConsumerAccountsPaymentCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onComplete(PurchaseResult result) {
        // Only status 1 is handled: the accounts JSON is stored on the consumer, then read back and
        // filtered for display. Other codes return false.
        if (result.getStatus() == 1) {
            JSONObject json = result.getJson();

            // Storing first and then reading getAccounts back means the adapter sees the accounts
            // as parsed by the consumer model, not the raw JSON.
            PaymentManager.getInstance().getConsumer().setAccountsJson(json);

            ArrayList<Account> allAccounts = PaymentManager.getInstance().getConsumer().getAccounts();
            ArrayList<Account> filteredAccounts = callback.activity.filterAccounts(allAccounts);

            callback.activity.accountsAdapter.setAccounts(filteredAccounts);

            Account selectedAccount = PaymentManager.getInstance().getDefaultAccount();
            callback.activity.accountsAdapter.setSelectedAccount(selectedAccount);

            // With nothing left to show, delete mode is turned off and the header gets the same
            // normal-mode state that DeleteToggleClickListener sets when leaving delete mode. This
            // keeps the adapter flag and the icon in step.
            if (filteredAccounts.size() == 0) {
                callback.activity.accountsAdapter.setDeleteMode(false);
                callback.activity.accountsAdapter.notifyDataSetChanged();
                Drawable drawable = ContextCompat.getDrawable(callback.activity, R.drawable.ic_delete);
                callback.activity.deleteIcon.setImageDrawable(drawable);
                callback.activity.deleteIcon.setTag(Integer.valueOf(R.drawable.ic_delete));
                callback.activity.addButton.setVisibility(View.VISIBLE);
                callback.activity.paymentMethodTitle.setText(callback.activity.listTitle);
            }
            return true;
        }
        return false;
    }
}
