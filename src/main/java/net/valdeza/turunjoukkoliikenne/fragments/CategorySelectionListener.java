/*
 * Records the feedback category picked in a spinner on the owning customer feedback fragment.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

class CategorySelectionListener implements AdapterView.OnItemSelectedListener {
    final CustomerFeedbackFragment owner;

    CategorySelectionListener(CustomerFeedbackFragment customerFeedbackFragment) {
        this.owner = customerFeedbackFragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // The selected position indexes the fragment's category list, whose entries are maps keyed
        // by "category"; clearing the selection leaves the last stored value as it was.
        HashMap<String, String> categoryItem = (HashMap<String, String>) owner.categories.get(i);
        owner.selectedCategory = categoryItem.get("category");
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
