/*
 * Product used as a placeholder row: it is valid at every time and has non-empty active display
 * JSON.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import api.product.Product;

class PlaceholderItem
extends Product {
    @Override
    public String getActiveJson() {
        return "[{ \"type\" : \"placeholder\" }]";
    }

    @Override
    public boolean isValidAt(long l) {
        return true;
    }
}
