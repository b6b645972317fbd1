package net.valdeza.turunjoukkoliikenne.activities;

import api.model.PurchaseResult;
import api.client.core.auth.AuthState;
import api.travelcard.TravelcardsListener;

import net.valdeza.turunjoukkoliikenne.utils.ErrorDialogHelper;

import org.json.JSONArray;

final class CardCallback implements TravelcardsListener {
    final TravelcardDetailActivity activity;

    CardCallback(TravelcardDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTravelcards(JSONArray travelcardsJson, PurchaseResult result) {
        activity.hideLoading();

        // A non-null result means the fetch failed. cardJson is then left unchanged and the fields
        // are not repopulated.
        if (result != null) {
            ErrorDialogHelper.showError(activity.getSupportFragmentManager(), activity, result);
            return;
        }

        activity.cardJson = AuthState.findCard(activity.cardId, travelcardsJson);
        activity.populateFields();
    }
}
