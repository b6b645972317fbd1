package net.valdeza.turunjoukkoliikenne.fragments.displayitems;

/**
 * A view built from one display item of a product ("text", "image", "line").
 */
public interface DisplayItem {
    /**
     * Draws the bound item again, e.g. after its logo arrived.
     */
    void refresh();
}
