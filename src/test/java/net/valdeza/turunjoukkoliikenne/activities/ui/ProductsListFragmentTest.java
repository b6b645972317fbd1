package net.valdeza.turunjoukkoliikenne.activities.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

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
    public void boughtTicketIsListedWithItsActions() {
        MainActivity main = TicketScreens.signInWithTickets(backend.stub, "single-adult");

        assertNotNull(TicketScreens.row(main, "Single ticket, adult"));
        assertNotNull(TicketScreens.row(main, "Activate"));
        assertEquals(View.GONE, main.findViewById(R.id.emptyView).getVisibility());
    }
}
