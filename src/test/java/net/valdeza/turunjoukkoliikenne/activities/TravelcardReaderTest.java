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
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import org.robolectric.RuntimeEnvironment;

import net.payiq.tickets.R;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.valdeza.turunjoukkoliikenne.LocalBackend;
import net.valdeza.turunjoukkoliikenne.SignIn;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;
import net.valdeza.turunjoukkoliikenne.utils.FormatUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Adding a travel card whose number is read over NFC: the form's scan button opens the reader for
 * a result; a card held to the phone gives its number back to the form.
 */
@RunWith(RobolectricTestRunner.class)
public class TravelcardReaderTest {

    @Rule
    public LocalBackend backend = new LocalBackend();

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
        enableNfc();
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

    /** A phone with NFC switched on. */
    private void enableNfc() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        nfc = NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication());
        shadowOf(nfc).setEnabled(true);
    }

    /**
     * The account tab's travel card row, the list's add entry, the NFC card type, a scanned card
     * and save: the backend stores the card.
     */
    @Test
    public void aScannedCardIsAddedFromTheAccountTab() {
        enableNfc();
        backend.stub.addConsumer("cards@example.org", "secret12");
        MainActivity main = SignIn.signIn("cards@example.org", "secret12");
        // the main view sets up its tabs a moment after it is resumed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        main.findViewById(R.id.menu_account).performClick();
        View cardsRow = main.findViewById(R.id.settings_manage_travelcards_button);
        assertEquals(View.VISIBLE, cardsRow.getVisibility());
        cardsRow.performClick();
        TravelcardListActivity list = Robolectric.buildActivity(TravelcardListActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        LocalBackend.waitFor(() -> list.findViewById(R.id.add_new_card) != null
                && list.findViewById(R.id.add_new_card).isShown());
        list.findViewById(R.id.add_new_card).performClick();

        form = Robolectric.buildActivity(TravelcardDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        Spinner types = form.findViewById(R.id.travelcard_type_spinner);
        String turku = FormatUtils.getTravelCardName("TURKUTC", form);
        for (int i = 0; i < types.getCount(); i++) {
            if (turku.equals(types.getItemAtPosition(i))) {
                types.setSelection(i, false);
            }
        }
        // the next frame lays the spinner out with its new selection
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, form.findViewById(R.id.button_scan_tc).getVisibility());
        form.findViewById(R.id.button_scan_tc).performClick();
        scan = shadowOf(form).getNextStartedActivityForResult();
        FoliTravelCardReaderActivity reader = Robolectric.buildActivity(FoliTravelCardReaderActivity.class, scan.intent).setup().get();
        shadowOf(nfc).dispatchTagDiscovered(card(new byte[] {0x04, (byte) 0xA1, 0x00, 0x0F}, 1, 8));
        shadowOf(form).receiveResult(scan.intent, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
        form.nameEdit.setText("My card");
        form.findViewById(R.id.button_save).performClick();
        LocalBackend.waitFor(form::isFinishing);

        List<?> cards = (List<?>) backend.stub.consumer("cards@example.org").get("cards");
        assertEquals(1, cards.size());
        Map<?, ?> added = (Map<?, ?>) cards.get(0);
        assertEquals(Arrays.asList("04A1000F", "TURKUTC", "My card"), Arrays.asList(added.get("number"), added.get("type"), added.get("name")));
    }
}
