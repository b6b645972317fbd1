/*
 * Empties the owner's results and refreshes its adapter, then reports choice 1 to the owner's
 * choice handler; only that code differs from ClearResultsClickListener.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.folix;

import android.view.View;

class ShowResultsClickListener implements View.OnClickListener {
    final ResultsFragment owner;

    ShowResultsClickListener(ResultsFragment resultsFragment) {
        owner = resultsFragment;
    }

    @Override
    public void onClick(View v) {
        owner.results.clear();
        owner.adapter.notifyDataSetChanged();
        owner.choiceHandler.handleChoice(1);
    }
}
