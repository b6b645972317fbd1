/*
 * Base class for ticket tab fragments in which every hook is an empty default for subclasses to
 * override. canScrollUp answers false and createDefaultItem returns a fresh Product. The only
 * state is the stored scroll position, which the getter and setter read and write with no bounds
 * check.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import androidx.fragment.app.Fragment;

import api.product.Product;
import api.product.ProductQuery;

public abstract class BaseTicketFragment
extends Fragment {
    /**
     * Starts at 0 and changes only through setScrollPosition.
     */
    private int scrollPosition;

    public boolean canScrollUp() {
        return false;
    }

    void clearPending() {
    }

    public Product createDefaultItem() {
        return new Product();
    }

    public int getScrollPosition() {
        return this.scrollPosition;
    }

    public void onDataChanged(ProductQuery productQuery) {
    }

    public void onListReady() {
    }

    public void onPageStateChanged(boolean bl, int n) {
    }

    public void onPauseView() {
    }

    public void onResumeView() {
    }

    public void onSelectionChanged() {
    }

    public synchronized void refreshItems() {
    }

    /**
     * Reloads the tab's page from its start; the map tab's reload button calls it.
     */
    public void resetScroll() {
    }

    public void setLoading(boolean bl) {
    }

    public void setScrollPosition(int n) {
        this.scrollPosition = n;
    }
}
