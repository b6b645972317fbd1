package net.valdeza.turunjoukkoliikenne.activities;

import android.content.DialogInterface;

import api.PaymentManager;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final TravelcardDetailActivity activity;
    final String cardId;

    DeleteConfirmListener(TravelcardDetailActivity activity, String cardId) {
        this.activity = activity;
        this.cardId = cardId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button deletes; other buttons just close the dialog. Loading stays
        // visible until TravelcardDeleteCallback hides it.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            activity.showLoading();
            PaymentManager.getInstance().getTravelcardManager()
                    .deleteTravelcard(cardId, new TravelcardDeleteCallback(activity));
        }
    }
}
