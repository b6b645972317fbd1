/*
 * Robolectric tests for the host card emulation service. A SELECT command that carries the
 * manifest's AID is answered with the data of the ticket that the signed-in consumer's list shows.
 * declaredAid reads the AID from the service's manifest declaration, so a change to that
 * declaration, its permission or its aid-filter shows up here. Each test first signs in with a
 * ticket through TicketScreens and waits until the list shows it; only then is the service built
 * with Robolectric.setupService and given the command. A refused command (another AID, or a ticket
 * not made for NFC) is answered with the two bytes 00 00.
 */
package net.valdeza.turunjoukkoliikenne.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.nfc.NfcAdapter;
import android.nfc.cardemulation.HostApduService;
import android.provider.Settings;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

import net.payiq.tickets.R;
import net.valdeza.turunjoukkoliikenne.LocalBackend;
import net.valdeza.turunjoukkoliikenne.TicketScreens;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;
import net.valdeza.turunjoukkoliikenne.utils.FormatUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.xmlpull.v1.XmlPullParser;

/**
 * A reader selects the app's AID over NFC after sign-in; the service, as the system binds it,
 * answers with the data of the ticket the ticket list shows, which the main view hands it. With NFC
 * off, the ticket list offers the NFC settings.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketNfcCardServiceTest {

    @Rule
    public LocalBackend backend = new LocalBackend();

    /**
     * The namespace of the android: attributes, needed to read the aid-filter's name attribute
     * from the parsed XML.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    /** The AID of the aid-filter in the manifest's host APDU service declaration. */
    private static String declaredAid() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageManager pm = context.getPackageManager();
        // GET_META_DATA is requested so that loadXmlMetaData below can find the service's host
        // APDU XML.
        ServiceInfo info = pm.getServiceInfo(new ComponentName(context, TicketNfcCardService.class), PackageManager.GET_META_DATA);
        // The system binds a host APDU service only if it is protected by the BIND_NFC_SERVICE
        // permission.
        assertEquals("android.permission.BIND_NFC_SERVICE", info.permission);
        Intent apdu = new Intent(HostApduService.SERVICE_INTERFACE).setPackage(context.getPackageName());
        // The first service resolved for the host APDU service intent in the app's own package
        // must be this one.
        assertEquals(TicketNfcCardService.class.getName(), pm.queryIntentServices(apdu, 0).get(0).serviceInfo.name);
        XmlResourceParser xml = info.loadXmlMetaData(pm, HostApduService.SERVICE_META_DATA);
        while (xml.next() != XmlPullParser.END_DOCUMENT) {
            if (xml.getEventType() == XmlPullParser.START_TAG && xml.getName().equals("aid-filter")) {
                // The name may be a string resource reference or a literal; a resource id of 0
                // means it is a literal, which is then read as plain text.
                int id = xml.getAttributeResourceValue(ANDROID_NS, "name", 0);
                return id != 0 ? context.getString(id) : xml.getAttributeValue(ANDROID_NS, "name");
            }
        }
        // A meta-data file without any aid-filter fails the test.
        throw new AssertionError("no aid-filter");
    }

    private static final String NFC_NAME = "Single ticket (NFC)";

    /**
     * Signs in a consumer with a ticket of the product and waits until the ticket list shows it
     * (and not the other product's ticket that a former test left in the process).
     */
    private MainActivity signInWithTicket(String productId, String name, String otherName) {
        MainActivity main = TicketScreens.signInWithTickets(backend.stub, productId);
        View root = main.getWindow().getDecorView();
        TicketScreens.waitFor(() -> !TicketScreens.texts(root, name).isEmpty() && TicketScreens.texts(root, otherName).isEmpty());
        return main;
    }

    private static byte[] select(String aid) {
        // SELECT by AID: class 00, instruction A4, P1 04 (select by name), P2 00, then the AID
        // length in bytes and the AID itself. The AID is hex text, so two characters make one
        // byte: the 14-character AID asserted below gives a length byte of 07 and the command
        // 00A4040007 followed by that AID.
        return FormatUtils.fromHex("00A40400" + String.format("%02X", aid.length() / 2) + aid);
    }

    @Test
    public void selectOfTheAppsAidAnswersTheTicketListsTicket() throws Exception {
        signInWithTicket("nfc-single", NFC_NAME, "Single ticket, adult");
        // The stub's data for the consumer's first ticket is what the service must answer with.
        String data = String.valueOf(backend.stub.tickets(TicketScreens.EMAIL).get(0).get("data"));
        String aid = declaredAid();
        assertEquals("F0010203040506", aid);

        TicketNfcCardService service = Robolectric.setupService(TicketNfcCardService.class);
        byte[] reply = service.processCommandApdu(select(aid), null);

        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write(data.getBytes("UTF-8"));
        // The expected reply is the ticket data as UTF-8 bytes followed by the status word 90 00.
        expected.write(new byte[] {(byte) 0x90, 0x00});
        assertArrayEquals(expected.toByteArray(), reply);
    }

    @Test
    public void withNfcOffTheTicketListOffersTheNfcSettings() {
        Context context = RuntimeEnvironment.getApplication();
        // The device reports NFC hardware but has the adapter switched off, which is the case
        // where the list must offer the settings.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(context)).setEnabled(false);
        MainActivity main = signInWithTicket("nfc-single", NFC_NAME, "Single ticket, adult");
        // back on the tickets tab from another tab
        TicketScreens.openTab(main, R.id.menu_shop);
        TicketScreens.openTab(main, R.id.menu_products);

        // The dialog appears later, so the test waits until the latest dialog carries the NFC-off
        // text, then checks that it asks the question exactly once.
        TicketScreens.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && !TicketScreens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "NFC is not in use").isEmpty());
        assertEquals(1, TicketScreens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Open the NFC settings?").size());
        TicketScreens.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The positive button starts the wireless settings screen from the main activity.
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void selectOfAnotherAidIsRefused() throws Exception {
        signInWithTicket("nfc-single", NFC_NAME, "Single ticket, adult");
        TicketNfcCardService service = Robolectric.setupService(TicketNfcCardService.class);
        // An AID other than the declared one is refused with the two-byte reply 00 00 and no
        // ticket data.
        assertArrayEquals(new byte[] {0, 0}, service.processCommandApdu(select("A0000000031010"), null));
    }

    @Test
    public void aTicketNotMadeForNfcIsNotPresented() throws Exception {
        // This consumer's ticket is the plain adult single, so even the declared AID gets 00 00.
        signInWithTicket("single-adult", "Single ticket, adult", NFC_NAME);
        TicketNfcCardService service = Robolectric.setupService(TicketNfcCardService.class);
        assertArrayEquals(new byte[] {0, 0}, service.processCommandApdu(select(declaredAid()), null));
    }
}
