package net.valdeza.turunjoukkoliikenne.activities;

import android.nfc.NfcAdapter;
import android.nfc.Tag;

/**
 * Reader-mode callback of FoliTravelCardReaderActivity: every discovered tag is read by the
 * activity.
 */
final class ReaderCallbackImpl implements NfcAdapter.ReaderCallback {
    final FoliTravelCardReaderActivity activity;

    ReaderCallbackImpl(FoliTravelCardReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTagDiscovered(Tag tag) {
        activity.readTag(tag);
    }
}
