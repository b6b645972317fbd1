package net.valdeza.turunjoukkoliikenne.activities;

import api.product.Product;

import net.valdeza.turunjoukkoliikenne.services.TicketProvider;

/**
 * While the full-screen barcode is open, its product is the ticket presented over NFC.
 */
class BarCodeNfcListener extends TicketProvider {
    final SimpleBarCodeActivity activity;

    BarCodeNfcListener(SimpleBarCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public Product getTicket() {
        return activity.product;
    }
}
