package net.valdeza.turunjoukkoliikenne.activities.ui;

import static org.junit.Assert.assertTrue;

import net.payiq.tickets.R;
import net.valdeza.turunjoukkoliikenne.LocalBackend;
import net.valdeza.turunjoukkoliikenne.TicketScreens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My tickets without any ticket (the start flow runs once per test class). */
@RunWith(RobolectricTestRunner.class)
public class ProductsListEmptyTest {

    @Rule
    public LocalBackend backend = new LocalBackend();

    @Test
    public void withoutTicketsTheEmptyCardLeadsToTheShop() {
        MainActivity main = TicketScreens.signInWithTickets(backend.stub);
        TicketScreens.waitFor(() -> main.findViewById(R.id.emptyView).isShown());

        main.findViewById(R.id.shopButton).performClick();
        TicketScreens.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("fragmentWebShop").isVisible());
        assertTrue(!main.getSupportFragmentManager().findFragmentByTag("fragmentProducts").isVisible());
    }
}
