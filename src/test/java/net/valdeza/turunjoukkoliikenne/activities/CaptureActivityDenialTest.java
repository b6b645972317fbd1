package net.valdeza.turunjoukkoliikenne.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import net.valdeza.turunjoukkoliikenne.LocalBackend;
import net.valdeza.turunjoukkoliikenne.TicketScreens;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;
import net.valdeza.turunjoukkoliikenne.dialogs.MessageDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A validator code the backend does not know is denied (the start flow runs once per test class). */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityDenialTest {

    @Rule
    public LocalBackend backend = new LocalBackend();

    @Before
    public void allowCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Taps the ticket's "Activate" row (method camera) and opens the scanner the list starts. */
    private CaptureActivity scanFromList() {
        MainActivity main = TicketScreens.signInWithTickets(backend.stub, "day-adult");
        TicketScreens.tap(main, "Activate");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
    }

    private static Fragment result(CaptureActivity screen) {
        return screen.getSupportFragmentManager().findFragmentByTag("validationComplete");
    }

    @Test
    public void codeOfAnUnknownValidatorIsDeniedWithTheBackendsMessage() {
        CaptureActivity screen = scanFromList();

        screen.barcodeView.onCodeDecoded("https://validator.example/v?payiq=CAR-99");
        TicketScreens.waitFor(() -> result(screen) != null);

        assertTrue(result(screen) instanceof MessageDialog);
        assertEquals("This validator is not known: CAR-99", result(screen).getArguments().getString("message"));
        assertTrue(backend.stub.stamps().isEmpty());
        assertEquals("inactive", backend.stub.tickets(TicketScreens.EMAIL).get(0).get("state"));
    }
}
