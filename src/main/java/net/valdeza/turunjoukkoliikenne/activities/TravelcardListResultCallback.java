package net.valdeza.turunjoukkoliikenne.activities;

import api.callback.ResultCallback;
import api.model.PurchaseResult;

import net.valdeza.turunjoukkoliikenne.utils.ErrorDialogHelper;

final class TravelcardListResultCallback implements ResultCallback {
    final TravelcardListActivity activity;

    TravelcardListResultCallback(TravelcardListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onResult(PurchaseResult result) {
        TravelcardListActivity.showList(activity);
        // Code 64 is shown as an error, but the card list is still reloaded afterwards.
        if (result.getCode() == 64) {
            ErrorDialogHelper.showError(activity.getSupportFragmentManager(), activity, result);
        }
        activity.loadTravelcards();
        // Both paths return false to the caller.
        return false;
    }

    @Override
    public boolean onError(PurchaseResult result) {
        // On error the list is shown but not reloaded.
        ErrorDialogHelper.showError(activity.getSupportFragmentManager(), activity, result);
        TravelcardListActivity.showList(activity);
        return false;
    }
}
