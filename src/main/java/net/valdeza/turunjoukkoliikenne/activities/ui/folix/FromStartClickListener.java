/*
 * Forwards a tap on the start row to the owner's ChoiceListener as fromStartChoice; taps are
 * ignored while no listener is set.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.folix;

import android.view.View;

class FromStartClickListener implements View.OnClickListener {
    final FolixChoiceFragment owner;

    FromStartClickListener(FolixChoiceFragment choiceFragment) {
        owner = choiceFragment;
    }

    @Override
    public void onClick(View v) {
        if (owner.listener != null)
            owner.listener.handleChoice(FolixChoiceFragment.fromStartChoice);
    }
}
