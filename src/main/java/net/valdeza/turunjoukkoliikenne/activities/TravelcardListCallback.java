package net.valdeza.turunjoukkoliikenne.activities;

import api.model.PurchaseResult;
import api.travelcard.TravelcardsListener;

import net.valdeza.turunjoukkoliikenne.utils.ErrorDialogHelper;

import org.json.JSONArray;

final class TravelcardListCallback implements TravelcardsListener {
    final TravelcardListActivity activity;

    TravelcardListCallback(TravelcardListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTravelcards(JSONArray travelcards, PurchaseResult cardListingResult) {
        // The list is shown on every outcome.
        TravelcardListActivity.showList(activity);

        // An error is shown, but the adapter is still updated with the travel cards that came
        // back.
        if (cardListingResult != null) {
            ErrorDialogHelper.showError(activity.getSupportFragmentManager(), activity, cardListingResult);
        }

        activity.adapter.setTravelcards(travelcards);
        activity.adapter.notifyDataSetChanged();
    }
}
