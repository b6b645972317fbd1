package net.valdeza.turunjoukkoliikenne.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.nfc.cardemulation.HostApduService;

import org.robolectric.RuntimeEnvironment;

import api.product.Product;

import java.io.ByteArrayOutputStream;

import net.valdeza.turunjoukkoliikenne.activities.SimpleBarCodeActivity;
import net.valdeza.turunjoukkoliikenne.utils.FormatUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

/**
 * A reader selects the app's AID over NFC while a ticket is shown full screen; the service, as the
 * system binds it, answers with the ticket's data.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketNfcCardServiceTest {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    /** The AID of the aid-filter in the manifest's host APDU service declaration. */
    private static String declaredAid() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageManager pm = context.getPackageManager();
        ServiceInfo info = pm.getServiceInfo(new ComponentName(context, TicketNfcCardService.class), PackageManager.GET_META_DATA);
        assertEquals("android.permission.BIND_NFC_SERVICE", info.permission);
        Intent apdu = new Intent(HostApduService.SERVICE_INTERFACE).setPackage(context.getPackageName());
        assertEquals(TicketNfcCardService.class.getName(), pm.queryIntentServices(apdu, 0).get(0).serviceInfo.name);
        XmlResourceParser xml = info.loadXmlMetaData(pm, HostApduService.SERVICE_META_DATA);
        while (xml.next() != XmlPullParser.END_DOCUMENT) {
            if (xml.getEventType() == XmlPullParser.START_TAG && xml.getName().equals("aid-filter")) {
                int id = xml.getAttributeResourceValue(ANDROID_NS, "name", 0);
                return id != 0 ? context.getString(id) : xml.getAttributeValue(ANDROID_NS, "name");
            }
        }
        throw new AssertionError("no aid-filter");
    }

    private static byte[] select(String aid) {
        return FormatUtils.fromHex("00A40400" + String.format("%02X", aid.length() / 2) + aid);
    }

    /** Opens the full-screen ticket as the ticket list does, with a ticket of the type. */
    private static void showTicket(String type, String data) throws Exception {
        long now = System.currentTimeMillis();
        Product ticket = new Product(new JSONObject().put("id", "tx-1").put("type", type).put("data", data)
                .put("title", "Single ticket").put("startTime", now - 60000).put("endTime", now + 3600000));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleBarCodeActivity.class)
                .putExtra("Product", ticket);
        Robolectric.buildActivity(SimpleBarCodeActivity.class, intent).setup();
    }

    @Test
    public void selectOfTheAppsAidAnswersTheShownTicket() throws Exception {
        showTicket("hce_kitkat_nfc-a_iso-dep", "TICKET-0042");
        String aid = declaredAid();
        assertEquals("F0010203040506", aid);

        TicketNfcCardService service = Robolectric.setupService(TicketNfcCardService.class);
        byte[] reply = service.processCommandApdu(select(aid), null);

        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write("TICKET-0042".getBytes("UTF-8"));
        expected.write(new byte[] {(byte) 0x90, 0x00});
        assertArrayEquals(expected.toByteArray(), reply);
    }

    @Test
    public void selectOfAnotherAidIsRefused() throws Exception {
        showTicket("hce_kitkat_nfc-a_iso-dep", "TICKET-0042");
        TicketNfcCardService service = Robolectric.setupService(TicketNfcCardService.class);
        assertArrayEquals(new byte[] {0, 0}, service.processCommandApdu(select("A0000000031010"), null));
    }

    @Test
    public void aTicketNotMadeForNfcIsNotPresented() throws Exception {
        showTicket("ticket", "TICKET-0043");
        TicketNfcCardService service = Robolectric.setupService(TicketNfcCardService.class);
        assertArrayEquals(new byte[] {0, 0}, service.processCommandApdu(select(declaredAid()), null));
    }
}
