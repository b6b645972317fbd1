/*
 * Handles the web shop's purchase-completed broadcast. It reloads the stored result through the
 * view model, which also reschedules transaction reloads, and pushes the result's ProductQuery to
 * the products list and, if present, to the shop. It reselects the products tab when no
 * PurchaseResultState extra is sent.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import api.product.ProductQuery;
import api.model.PurchaseResult;

class PurchaseCompletedReceiver extends BroadcastReceiver {
    final MainActivity activity;

    PurchaseCompletedReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() != null && intent.getAction().equals("WebShopFragment.ACTION_ON_PURCHASE_COMPLETED")) {
            int intExtra = intent.getIntExtra("PurchaseResultState", -1);
            PurchaseResult purchaseResult = activity.viewModel.loadCurrentResult();
            if (purchaseResult != null) {
                ProductQuery productQuery = (ProductQuery) purchaseResult.getData();
                activity.getProductsFragment().onDataChanged(productQuery);
                if (activity.getShopFragment() != null) {
                    activity.getShopFragment().refreshItems();
                }
            }
            // -1 is the default passed to getIntExtra, so either a missing extra or an explicit -1
            // leads here.
            if (intExtra == -1) {
                activity.reselectProductsTab();
            }
        }
    }
}
