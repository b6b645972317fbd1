package net.valdeza.turunjoukkoliikenne.activities;

import api.model.PurchaseResult;
import api.travelcard.TravelcardDeleteListener;

final class TravelcardDeleteCallback implements TravelcardDeleteListener {
    final TravelcardDetailActivity activity;

    TravelcardDeleteCallback(TravelcardDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDeleted(boolean success, PurchaseResult result) {
        activity.hideLoading();

        // The screen closes only on success. On failure it stays open with loading hidden, and the
        // result is not shown.
        if (success) {
            activity.finish();
        }
    }
}
