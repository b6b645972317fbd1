package net.valdeza.turunjoukkoliikenne.activities;

import android.nfc.NfcAdapter;
import android.view.View;
import android.widget.AdapterView;

import api.PaymentManager;

import java.util.ArrayList;

/**
 * On a travel card type pick: the card-number note is hidden, and the scan button is shown only
 * for the regional card type ("TURKUTC", whose number FoliTravelCardReaderActivity reads over
 * NFC) on a device with NFC.
 */
final class SpinnerListener implements AdapterView.OnItemSelectedListener {
    final TravelcardDetailActivity activity;

    SpinnerListener(TravelcardDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        activity.invalidText.setVisibility(View.GONE);
        ArrayList<String> types = PaymentManager.getInstance().getTravelCardManager().getCardTypeIds();
        boolean readable = position >= 0 && position < types.size() && "TURKUTC".equals(types.get(position))
                && NfcAdapter.getDefaultAdapter(activity) != null;
        activity.scanButton.setVisibility(readable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        activity.scanButton.setVisibility(View.GONE);
    }
}
