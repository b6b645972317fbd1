package net.valdeza.turunjoukkoliikenne.utils;

import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Makes a scrolled ticket list settle with one ticket aligned, instead of stopping between two.
 */
public class RecyclerSetup {
    private final LinearSnapHelper snapHelper = new LinearSnapHelper();

    public void attachTo(RecyclerView recyclerView) {
        snapHelper.attachToRecyclerView(recyclerView);
    }
}
