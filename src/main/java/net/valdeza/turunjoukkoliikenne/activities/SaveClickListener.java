package net.valdeza.turunjoukkoliikenne.activities;

import android.view.View;

import api.PaymentManager;

import java.util.ArrayList;

final class SaveClickListener implements View.OnClickListener {
    final TravelcardDetailActivity activity;

    SaveClickListener(TravelcardDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String name = activity.nameEdit.getText().toString();
        String number = activity.numberEdit.getText().toString();
        int position = activity.typeSpinner.getSelectedItemPosition();

        ArrayList<String> listFromSpinner = PaymentManager.getInstance().getTravelcardManager().getCardTypeIds();

        String typeId = null;
        // The spinner position is used as an index into getCardTypeIds, so both must be in the
        // same order. A negative position, or one past the end of the list, stops the save
        // silently. For example, position 2 with a two-item list gives a null type id.
        if (position >= 0) {
            if (listFromSpinner.size() > position) {
                typeId = listFromSpinner.get(position);
            }
        } else {
            return;
        }

        if (typeId == null) {
            return;
        }

        activity.showLoading();

        PaymentManager.getInstance().getTravelcardManager().addTravelcard(name, number, typeId, new ActivationResultCallback(this));
    }
}
