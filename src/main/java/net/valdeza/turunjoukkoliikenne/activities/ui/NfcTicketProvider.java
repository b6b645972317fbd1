/*
 * Supplies the product used for NFC. It returns the products fragment's default item when that
 * fragment exists, otherwise the first product of the last stored result, otherwise null. Any
 * exception is logged and yields null.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import android.util.Log;

import sdk.core.api.config.FeedbackConfigProvider;
import api.product.Product;
import api.product.ProductQuery;
import api.model.PurchaseResult;

import java.util.ArrayList;

import net.valdeza.turunjoukkoliikenne.services.TicketProvider;

class NfcTicketProvider extends TicketProvider {
    final MainActivity activity;

    NfcTicketProvider(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public Product getTicket() {
        try {
            PurchaseResult lastResult = FeedbackConfigProvider.getLastResult();
            // With no stored result, listFrom receives null.
            ArrayList listFrom = Product.listFrom(lastResult != null ? (ProductQuery) lastResult.getData() : null);
            if (activity.getProductsFragment() != null) {
                return activity.getProductsFragment().createDefaultItem();
            }
            if (listFrom.size() > 0) {
                return (Product) listFrom.get(0);
            }
            return null;
        } catch (Exception e) {
            Log.e("MainActivity", "Exception in NFCProvider!", e);
            return null;
        }
    }
}
