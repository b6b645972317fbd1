package net.valdeza.turunjoukkoliikenne.activities.ui;

import static org.junit.Assert.assertEquals;

import net.valdeza.turunjoukkoliikenne.LocalBackend;
import net.valdeza.turunjoukkoliikenne.TicketScreens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A season ticket the user stamps himself, without confirmation (the start flow runs once per test class). */
@RunWith(RobolectricTestRunner.class)
public class SelfStampTest {

    @Rule
    public LocalBackend backend = new LocalBackend();

    @Test
    public void selfStampsAreRecordedAndTheListRefreshes() {
        MainActivity main = TicketScreens.signInWithTickets(backend.stub, "week-adult");

        TicketScreens.tap(main, "Activate");
        TicketScreens.waitFor(() -> TicketScreens.row(main, "Stamp") != null);
        TicketScreens.tap(main, "Stamp");
        TicketScreens.waitFor(() -> backend.stub.stamps().size() == 2);

        assertEquals("selfstamp", backend.stub.stamps().get(1).get("action"));
        assertEquals("active", backend.stub.tickets(TicketScreens.EMAIL).get(0).get("state"));
    }
}
