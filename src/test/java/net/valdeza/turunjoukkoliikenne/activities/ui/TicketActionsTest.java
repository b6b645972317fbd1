package net.valdeza.turunjoukkoliikenne.activities.ui;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;

import net.valdeza.turunjoukkoliikenne.LocalBackend;
import net.valdeza.turunjoukkoliikenne.TicketScreens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Activating and stamping a ticket from the ticket list. */
@RunWith(RobolectricTestRunner.class)
public class TicketActionsTest {

    @Rule
    public LocalBackend backend = new LocalBackend();

    @Test
    public void confirmedActivationIsStampedAndTheListShowsTheValidTicket() {
        MainActivity main = TicketScreens.signInWithTickets(backend.stub, "single-adult");

        TicketScreens.tap(main, "Activate");
        TicketScreens.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        TicketScreens.waitFor(() -> TicketScreens.row(main, "Valid until") != null);

        assertEquals("start", backend.stub.stamps().get(0).get("action"));
        assertEquals("active", backend.stub.tickets(TicketScreens.EMAIL).get(0).get("state"));
    }
}
