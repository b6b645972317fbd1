package net.valdeza.turunjoukkoliikenne.utils;

/**
 * Callback for a tapped list row, given by its position.
 */
public interface ItemClickListener {
    void onItemClick(int position);
}
