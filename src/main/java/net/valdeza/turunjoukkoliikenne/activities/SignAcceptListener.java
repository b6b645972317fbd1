package net.valdeza.turunjoukkoliikenne.activities;

import android.content.DialogInterface;

import api.PaymentManager;

import java.util.HashMap;

/**
 * OK on "the billing account is signed": the consumer is read again past the cache, so the list
 * of payment methods shows the account as signed (ConsumerAccountsActivity.onResult refills it).
 */
final class SignAcceptListener implements DialogInterface.OnClickListener {
    final ConsumerAccountsSignCallback callback;

    SignAcceptListener(ConsumerAccountsSignCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.activity.showProgress();
        PaymentManager.getInstance().consumerGet(callback.activity, new HashMap(), "force_skip_cache", false);
    }
}
