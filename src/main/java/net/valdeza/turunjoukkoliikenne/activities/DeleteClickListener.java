package net.valdeza.turunjoukkoliikenne.activities;

import android.view.View;

import net.valdeza.turunjoukkoliikenne.dialogs.DialogUtils;
import net.payiq.tickets.R;

final class DeleteClickListener implements View.OnClickListener {
    final TravelcardDetailActivity activity;

    DeleteClickListener(TravelcardDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Nothing happens while the card is not loaded, or when its JSON has no id, because
        // optString then returns the "" fallback.
        if (activity.cardJson == null) {
            return;
        }
        String travelcardId = activity.cardJson.optString("id", "");
        if (travelcardId.isEmpty()) {
            return;
        }

        DialogUtils.showConfirmDialog(
                activity.getSupportFragmentManager(),
                R.string.dialog_are_you_sure,
                0,
                new DeleteConfirmListener(activity, travelcardId));
    }
}
