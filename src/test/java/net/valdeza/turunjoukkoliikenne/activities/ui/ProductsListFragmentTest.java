/*
 * Checks the tickets tab of the main screen against tickets kept by the backend stub: one test
 * seeds an ended day ticket and a single ticket, the other signs in with none. Rows are found by
 * their text through TicketScreens.row. The list is scrolled to its end before waiting for rows
 * that lie below the shown ones, since only those laid out can be found.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import net.payiq.tickets.R;
import net.valdeza.turunjoukkoliikenne.LocalBackend;
import net.valdeza.turunjoukkoliikenne.TicketScreens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My tickets: the list of the main screen's tickets tab. */
@RunWith(RobolectricTestRunner.class)
public class ProductsListFragmentTest {

    @Rule
    public LocalBackend backend = new LocalBackend();

    @Test
    public void validTicketsComeFirstAndEndedOnesBehindTheHistoryToggle() {
        backend.stub.addConsumer(TicketScreens.EMAIL, TicketScreens.PASSWORD);
        backend.stub.completePayment(backend.stub.buyTicket(TicketScreens.EMAIL, "day-adult"), true);
        // This runs before signInWithTickets, so it acts on the day ticket the consumer holds at
        // this point; the test later expects that ticket among the expired ones.
        backend.stub.endTicketsIn(TicketScreens.EMAIL, -1000);
        MainActivity main = TicketScreens.signInWithTickets(backend.stub, "single-adult");

        assertNotNull(TicketScreens.row(main, "Single ticket, adult"));
        assertNotNull(TicketScreens.row(main, "Activate"));
        assertEquals(View.GONE, main.findViewById(R.id.emptyView).getVisibility());
        // The ended day ticket must stay hidden until the history toggle is pressed.
        assertNull(TicketScreens.row(main, "Day ticket"));

        RecyclerView list = TicketScreens.list(main);
        // Only rows near the visible range are laid out, so the list is scrolled to its last item
        // before the toggle row can be found.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        TicketScreens.waitFor(() -> TicketScreens.row(main, "Show history") != null);
        TicketScreens.tap(main, "Show history");
        // Showing history adds rows, so the list is scrolled again to the new last item.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        TicketScreens.waitFor(() -> TicketScreens.row(main, "Expired") != null);
        assertNotNull(TicketScreens.row(main, "Day ticket"));
    }

    @Test
    public void withoutTicketsTheEmptyCardLeadsToTheShop() {
        // No product names are passed, so the consumer has no tickets and the empty card is shown.
        MainActivity main = TicketScreens.signInWithTickets(backend.stub);
        TicketScreens.waitFor(() -> main.findViewById(R.id.emptyView).isShown());

        main.findViewById(R.id.shopButton).performClick();
        TicketScreens.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("fragmentWebShop").isVisible());
        // The shop button switches tabs: the shop fragment becomes visible and the tickets
        // fragment is hidden.
        assertTrue(!main.getSupportFragmentManager().findFragmentByTag("fragmentProducts").isVisible());
    }
}
