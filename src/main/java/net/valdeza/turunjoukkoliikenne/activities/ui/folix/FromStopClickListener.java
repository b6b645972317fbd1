/*
 * Forwards a tap on the stop row to the owner's ChoiceListener as fromStopChoice; taps are ignored
 * while no listener is set.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.folix;

import android.view.View;

class FromStopClickListener implements View.OnClickListener {
    final FolixChoiceFragment owner;

    FromStopClickListener(FolixChoiceFragment choiceFragment) {
        owner = choiceFragment;
    }

    @Override
    public void onClick(View v) {
        if (owner.listener != null)
            owner.listener.handleChoice(FolixChoiceFragment.fromStopChoice);
    }
}
