package net.valdeza.turunjoukkoliikenne.activities;

import android.content.DialogInterface;
import android.content.Intent;

import api.model.ProductSelection;

import java.util.Set;

/**
 * Answer to "no payment method yet, add one?" on the product screen. The positive button opens
 * the add-account screen for the methods the product has prices for; a successful add comes back
 * as request 1, which continues the purchase.
 */
final class NoAccountDialogListener implements DialogInterface.OnClickListener {
    final ShopDetailActivity activity;
    final ProductSelection prods;

    NoAccountDialogListener(ShopDetailActivity activity, ProductSelection prods) {
        this.activity = activity;
        this.prods = prods;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which != DialogInterface.BUTTON_POSITIVE) {
            return;
        }
        // The allowed accounts are the price keys, e.g. prices {IQ_BONUS: 2.0} allow only IQ_BONUS.
        Set<String> set = prods.getPrices().keySet();
        Intent intent = new Intent(activity, AddConsumerAccountActivity.class);
        intent.putExtra("ALLOWED_ACCOUNTS", set.toArray(new String[set.size()]));
        activity.startActivityForResult(intent, 1);
    }
}
