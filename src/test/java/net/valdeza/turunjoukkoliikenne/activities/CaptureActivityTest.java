/*
 * Robolectric tests of the scanner screen that validates a ticket. Each test builds
 * CaptureActivity, hands a decoded URL straight to its barcode view, and waits for the outcome
 * fragment tagged "validationComplete". It then checks which dialog class was shown and what the
 * LocalBackend stub recorded. Two tests reach the screen as a user does, through the ticket list's
 * "Activate" row; the other builds the Intent by hand with a product and the "start" stamp action.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import api.product.Product;

import net.valdeza.turunjoukkoliikenne.LocalBackend;
import net.valdeza.turunjoukkoliikenne.TicketScreens;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;
import net.valdeza.turunjoukkoliikenne.dialogs.MessageDialog;
import net.valdeza.turunjoukkoliikenne.dialogs.ValidationStatusDialogFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Validating a ticket by scanning the code of the validator in the vehicle. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    /**
     * Each test gets its own backend stub, which signs the consumer in and records stamps, ticket
     * states and received requests for the assertions.
     */
    @Rule
    public LocalBackend backend = new LocalBackend();

    @Before
    public void allowCamera() {
        // Granted on the Robolectric application before every test, so the capture screen finds
        // the camera permission already given when it is set up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Taps the ticket's "Activate" row (method camera) and opens the scanner the list starts. */
    private CaptureActivity scanFromList() {
        // Signs in a consumer who owns a "day-adult" ticket and returns the main screen showing
        // it.
        MainActivity main = TicketScreens.signInWithTickets(backend.stub, "day-adult");
        TicketScreens.tap(main, "Activate");
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Fails here if the tap started some other screen, before the test tries to build the
        // wrong activity.
        assertEquals(CaptureActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
    }

    /**
     * Null until the screen shows its outcome. The success dialog and the denial dialog are both
     * found under this one tag, so the tests tell them apart by class.
     */
    private static Fragment result(CaptureActivity screen) {
        return screen.getSupportFragmentManager().findFragmentByTag("validationComplete");
    }

    @Test
    public void scannedValidatorCodeStartsTheTicket() {
        CaptureActivity screen = scanFromList();

        assertTrue(screen.barcodeView.onCodeDecoded("https://validator.example/v?line=12&payiq=BUS-12"));
        TicketScreens.waitFor(() -> result(screen) != null);

        assertTrue(result(screen) instanceof ValidationStatusDialogFragment);
        assertEquals("self_BUS-12", backend.stub.stamps().get(0).get("stamper"));
        assertEquals("start", backend.stub.stamps().get(0).get("action"));
        assertEquals("active", backend.stub.tickets(TicketScreens.EMAIL).get(0).get("state"));
    }

    @Test
    public void codeWithoutAValidatorIdIsDeniedWithoutAsking() throws Exception {
        // A ticket made by hand whose purchase id matches its own id. It lets the screen be opened
        // without signing in through the list.
        Product ticket = new Product(new JSONObject().put("id", "tx-1").put("name", "Day ticket")
                .put("purchase", new JSONObject().put("id", "tx-1")));
        Intent intent = new Intent().putExtra("product", ticket).putExtra("STAMP_ACTION", "start");
        CaptureActivity screen = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();

        // The URL has a line parameter but no payiq one. The denial dialog must appear without any
        // stamp request going out.
        screen.barcodeView.onCodeDecoded("https://validator.example/v?line=12");
        TicketScreens.waitFor(() -> result(screen) != null);

        assertTrue(result(screen) instanceof MessageDialog);
        // The stub logs requests as "name:name" strings; the absence of the consumerstamp entry
        // proves nothing was sent to the backend.
        assertFalse(backend.stub.received().contains("consumerstamp:consumerstamp"));
    }

    @Test
    public void codeOfAnUnknownValidatorIsDeniedWithTheBackendsMessage() {
        CaptureActivity screen = scanFromList();

        // CAR-99 is unknown to the stub. The backend's refusal text reaches the dialog unchanged
        // as its "message" argument.
        screen.barcodeView.onCodeDecoded("https://validator.example/v?payiq=CAR-99");
        TicketScreens.waitFor(() -> result(screen) != null);

        assertTrue(result(screen) instanceof MessageDialog);
        assertEquals("This validator is not known: CAR-99", result(screen).getArguments().getString("message"));
        assertTrue(backend.stub.stamps().isEmpty());
        assertEquals("inactive", backend.stub.tickets(TicketScreens.EMAIL).get(0).get("state"));
    }
}
