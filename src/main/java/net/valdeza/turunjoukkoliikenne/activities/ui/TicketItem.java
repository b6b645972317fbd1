/*
 * Row model that pairs a product with its list position and a selection flag. The flag changes
 * only through the static setSelected, and validity is checked against ClockSource's current time.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import api.product.Product;
import app.util.ClockSource;

public class TicketItem {
    private boolean selected = false;
    private int position;
    private Product item;

    static void setSelected(TicketItem ticketItem, boolean selected) {
        ticketItem.selected = selected;
    }

    /**
     * The adapter argument is not kept.
     */
    TicketItem(ProductsAdapter adapter, int position, Product item) {
        this.position = position;
        this.item = item;
    }

    Product getItem() {
        return item;
    }

    int getPosition() {
        return position;
    }

    boolean isSelected() {
        return selected;
    }

    /**
     * A null product counts as invalid.
     */
    public boolean isValidNow() {
        Product item = this.item;
        if (item != null) {
            return item.isValidAt(ClockSource.getInstance().currentTimeMillis());
        }
        return false;
    }
}
