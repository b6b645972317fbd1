package net.valdeza.turunjoukkoliikenne.activities;

import android.nfc.Tag;
import android.nfc.tech.NfcA;
import android.util.Log;

import java.math.BigInteger;

/**
 * Background read of a tag for devices without MIFARE Classic support: when readTag found no
 * number, an NfcA tag's UID becomes the card number (upper-case hex, two digits per byte, as
 * readTag writes it), which is handed back to the caller and the reader closes.
 */
final class TagReadRunnable implements Runnable {
    final FoliTravelCardReaderActivity activity;
    final Tag tag;

    TagReadRunnable(FoliTravelCardReaderActivity activity, Tag tag) {
        this.activity = activity;
        this.tag = tag;
    }

    @Override
    public void run() {
        if (tag == null || !activity.cardNumber.isEmpty()) {
            return;
        }
        try {
            byte[] id = tag.getId();
            if (NfcA.get(tag) == null || id == null || id.length == 0) {
                return;
            }
            final String number = String.format("%0" + id.length * 2 + "X", new BigInteger(1, id));
            activity.runOnUiThread(() -> {
                if (activity.cardNumber.isEmpty()) {
                    activity.cardNumber = number;
                    activity.setCardResult();
                    activity.finish();
                }
            });
        } catch (Exception e) {
            Log.e("FoliTCReaderActivity", "Exception when reading the tag", e);
        }
    }
}
