/*
 * Builds a new intent on each click and starts it from the travel card list.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Intent;
import android.view.View;

import net.valdeza.turunjoukkoliikenne.activities.ui.help.HelpActivity;

/**
 * Opens the help page on travel cards.
 */
final class HelpButtonListener implements View.OnClickListener {
    final TravelcardListActivity activity;

    HelpButtonListener(TravelcardListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, HelpActivity.class);
        intent.putExtra("HELP_TOPIC", "travelcard");
        // SINGLE_TOP reuses a help screen already at the top of the task instead of stacking
        // another copy on repeated taps.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }
}
