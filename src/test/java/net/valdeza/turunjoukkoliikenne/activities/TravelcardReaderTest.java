package net.valdeza.turunjoukkoliikenne.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import net.payiq.tickets.R;
import net.valdeza.turunjoukkoliikenne.LocalBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The travel card form's scan button opens the NFC reader for a result; a card held to the phone
 * gives its number back to the form.
 */
@RunWith(RobolectricTestRunner.class)
public class TravelcardReaderTest {

    private NfcAdapter nfc;
    private TravelcardDetailActivity form;
    private ShadowActivity.IntentForResult scan;

    /** A card as the NFC stack reports it: tech 1 NfcA (with SAK and ATQA), 2 NfcB, 8 MifareClassic (no extras). */
    private static Tag card(byte[] uid, int... techs) {
        Bundle[] extras = new Bundle[techs.length];
        for (int i = 0; i < techs.length; i++) {
            if (techs[i] == 1) {
                extras[i] = new Bundle();
                extras[i].putShort("sak", (short) 0x08);
                extras[i].putByteArray("atqa", new byte[] {0x04, 0x00});
            }
        }
        return ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
                ClassParameter.from(byte[].class, uid),
                ClassParameter.from(int[].class, techs),
                ClassParameter.from(Bundle[].class, extras),
                ClassParameter.from(long.class, 0L));
    }

    /**
     * Opens the form for a new card (as the card list does) and presses its scan button, which
     * opens the reader for a result. The button is shown for the NFC-readable card type, whose
     * list needs a signed-in user; here it is pressed directly.
     */
    private FoliTravelCardReaderActivity openReader() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        nfc = NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication());
        shadowOf(nfc).setEnabled(true);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TravelcardDetailActivity.class)
                .putExtra("SELECTED_CARD_ID", "ADD_CARD");
        form = Robolectric.buildActivity(TravelcardDetailActivity.class, open).setup().get();
        form.findViewById(R.id.button_scan_tc).performClick();
        scan = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(102, scan.requestCode);
        FoliTravelCardReaderActivity reader = Robolectric.buildActivity(FoliTravelCardReaderActivity.class, scan.intent).setup().get();
        assertTrue(shadowOf(nfc).isInReaderMode());
        return reader;
    }

    @Test
    public void scannedCardNumberFillsTheForm() {
        FoliTravelCardReaderActivity reader = openReader();

        shadowOf(nfc).dispatchTagDiscovered(card(new byte[] {0x04, (byte) 0xA1, 0x00, 0x0F}, 1, 8));
        assertTrue(reader.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());
        shadowOf(form).receiveResult(scan.intent, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());

        assertEquals("04A1000F", form.numberEdit.getText().toString());
    }

    @Test
    public void aCardOnlyReportedAsNfcAIsReadInTheBackground() {
        FoliTravelCardReaderActivity reader = openReader();

        shadowOf(nfc).dispatchTagDiscovered(card(new byte[] {0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07}, 1));
        LocalBackend.waitFor(reader::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());
        assertEquals("01020304050607", shadowOf(reader).getResultIntent().getStringExtra("card_number"));
    }

    @Test
    public void aCardWithoutNfcAGivesNoNumber() throws Exception {
        FoliTravelCardReaderActivity reader = openReader();

        shadowOf(nfc).dispatchTagDiscovered(card(new byte[] {0x11, 0x22, 0x33, 0x44}, 2));
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertFalse(reader.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(reader).getResultCode());
    }
}
