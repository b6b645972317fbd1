/*
 * Orders products so that those valid at the captured time come before invalid ones; two valid or
 * two invalid products compare as equal.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import api.product.Product;

import java.util.Comparator;

class TicketValidityComparator implements Comparator {
    final long timeNow;

    TicketValidityComparator(ProductsAdapter adapter, long timeNow) {
        this.timeNow = timeNow;
    }

    @Override
    public int compare(Object obj, Object obj2) {
        Product product = (Product) obj;
        Product product2 = (Product) obj2;
        if (!product.isValidAt(timeNow) && product2.isValidAt(timeNow)) {
            return 1;
        }
        // Returns 0 when both have the same validity, leaving the case of a valid first and
        // invalid second product for -1.
        if (!product.isValidAt(timeNow) || product2.isValidAt(timeNow)) {
            return 0;
        }
        return -1;
    }
}
