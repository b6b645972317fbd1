/*
 * Robolectric tests of buying from the shop tab. Checkout drives the path from the shop page link,
 * through the purchase screen and PIN confirmation, to the payment screen. The stub's payment is
 * then completed or rejected, and the result is handed back by hand. The tests cover a paid day
 * ticket showing up in my tickets, an option switching to a pricier variant, a rejected payment,
 * and a product that cannot be bought. They check the texts on screen and what the stub stored for
 * the ticket and the payment.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import net.payiq.tickets.R;
import net.valdeza.turunjoukkoliikenne.LocalBackend;
import net.valdeza.turunjoukkoliikenne.SignIn;
import net.valdeza.turunjoukkoliikenne.TicketScreens;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.processingpayment.ProcessingPaymentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Buying a ticket from the shop tab: the purchase screen, the PIN, the payment page, my tickets. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {

    private static final String EMAIL = "anna@example.org";

    @Rule
    public LocalBackend backend = new LocalBackend();

    /**
     * Text of a TextView on the activity, as a plain string.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A consumer with a card and an app PIN, signed in. */
    private MainActivity signInWithCard() {
        backend.stub.addConsumer(EMAIL, "secret1");
        backend.stub.addAccount(EMAIL, "CREDITCARD", "**** 1111", true);
        MainActivity main = SignIn.signIn(EMAIL, "secret1");
        // Sets the app PIN that Checkout.buy later types, so the confirmation accepts it.
        Checkout.choosePin();
        return main;
    }

    @Test
    public void buysADayTicketWithTheCard() throws Exception {
        backend.stub.addConsumer(EMAIL, "secret1");
        backend.stub.addAccount(EMAIL, "CREDITCARD", "**** 1111", true);
        MainActivity main = SignIn.signIn(EMAIL, "secret1");
        Checkout.choosePin();

        PurchaseActivity purchase = Checkout.openProduct(main, "day-adult");
        assertEquals("Day ticket", text(purchase, R.id.shop_detail_name));
        // The price is shown with one decimal and a euro sign: "8.0 €".
        assertEquals("8.0 \u20ac", text(purchase, R.id.shop_detail_price));
        // The consumer's card is preselected as the payment method.
        assertEquals("Credit card", text(purchase, R.id.paymentMethodTitle));
        ProcessingPaymentActivity paying = Checkout.buy(purchase);
        // Buying creates exactly one pending payment in the stub.
        LocalBackend.waitFor(() -> backend.stub.pendingPayments().size() == 1);
        // Three seconds of looper time let the payment screen poll; the payment still stays
        // pending until it is completed below.
        PaymentMethods.passTime(3000);
        String reference = backend.stub.lastPaymentReference();
        // the payment page of the billing service: the ticket is not paid until it is paid there
        assertEquals("pending", backend.stub.paymentState(reference));
        assertTrue(backend.stub.completePayment(reference, true));
        // Time must pass on the main looper while waiting, because the payment screen only sees
        // the completion when it polls.
        PaymentMethods.waitPassingTime(paying::isFinishing);
        // Robolectric does not deliver the payment screen's result, so it is handed to the
        // purchase screen by hand.
        PaymentMethods.returnResult(purchase, paying);
        assertTrue(purchase.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(purchase).getResultCode());
        // back on the main screen, the system tells it that it is on top again: it reloads the
        // tickets, and the bought one is in my tickets
        main.onTopResumedActivityChanged(true);
        // Lets the delayed reload run before the products tab is opened.
        PaymentMethods.passTime(200);
        TicketScreens.openTab(main, R.id.menu_products);
        TicketScreens.waitFor(() -> TicketScreens.row(main, "Day ticket") != null);
    }

    @Test
    public void anOptionChoosesTheVariantThatIsPricedAndBought() throws Exception {
        PurchaseActivity purchase = Checkout.openProduct(signInWithCard(), "zone-single");
        // The default variant costs 3.0 €.
        assertEquals("3.0 \u20ac", text(purchase, R.id.shop_detail_price));
        // the validity is a length of time
        assertEquals("1 h 30 min", text(purchase, R.id.validFromText));
        ((ViewGroup) purchase.findViewById(R.id.variantOptionsLayout)).getChildAt(0).performClick();
        // Gives the options picker dialog time to be shown.
        PaymentMethods.passTime(200);
        DialogFragment picker = (DialogFragment) purchase.getSupportFragmentManager().findFragmentByTag("options");
        // Finds the "Zones ABC" entry in the picker; it is clicked at position 1 of its list.
        TextView abc = TicketScreens.texts(picker.getDialog().getWindow().getDecorView(), "Zones ABC").get(0);
        ((ListView) abc.getParent()).performItemClick(abc, 1, 1);
        // Picking the option switches both the name and the price to the ABC variant: 3.0 €
        // becomes 4.5 €.
        assertEquals("Zone ticket ABC", text(purchase, R.id.shop_detail_name));
        assertEquals("4.5 \u20ac", text(purchase, R.id.shop_detail_price));

        Checkout.buy(purchase);
        LocalBackend.waitFor(() -> backend.stub.pendingPayments().size() == 1);
        // The stub's ticket records the variant's own product id and its price, not those of the
        // product first opened.
        assertEquals("zone-single-abc", backend.stub.tickets(EMAIL).get(0).get("productId"));
        assertEquals(4.5, backend.stub.tickets(EMAIL).get(0).get("amount"));
    }

    @Test
    public void aRejectedPaymentShowsItsFailureOnThePurchaseScreen() throws Exception {
        backend.stub.addConsumer(EMAIL, "secret1");
        backend.stub.addAccount(EMAIL, "CREDITCARD", "**** 1111", true);
        MainActivity main = SignIn.signIn(EMAIL, "secret1");
        Checkout.choosePin();

        PurchaseActivity purchase = Checkout.openProduct(main, "day-adult");
        ProcessingPaymentActivity paying = Checkout.buy(purchase);
        LocalBackend.waitFor(() -> backend.stub.pendingPayments().size() == 1);
        // Completes the stub's payment as failed.
        assertTrue(backend.stub.completePayment(backend.stub.lastPaymentReference(), false));
        PaymentMethods.waitPassingTime(paying::isFinishing);
        PaymentMethods.returnResult(purchase, paying);
        // After a failure the purchase screen stays open and shows the failure in a dialog.
        assertFalse(purchase.isFinishing());
        LocalBackend.waitFor(() -> PaymentMethods.dialog(purchase) != null);
        String shown = ((TextView) PaymentMethods.dialog(purchase).findViewById(android.R.id.message)).getText().toString();
        // The dialog's text is only required to contain the failure message; the full text is the
        // assertion's message when it fails.
        assertTrue(shown, shown.contains(purchase.getString(R.string.details_dlg_buy_failed_message)));
    }

    @Test
    public void aProductThatCannotBeBoughtSaysWhyAndCannotBeBought() throws Exception {
        backend.stub.addConsumer(EMAIL, "secret1");
        backend.stub.addAccount(EMAIL, "CREDITCARD", "**** 1111", true);
        MainActivity main = SignIn.signIn(EMAIL, "secret1");

        // No PIN is set here; this product is refused before any payment step.
        PurchaseActivity purchase = Checkout.openProduct(main, "month-card");
        assertEquals(purchase.getString(R.string.product_requires_travelcard), text(purchase, R.id.not_buyable_message));
        assertFalse(purchase.findViewById(R.id.purchaseButton).isEnabled());
        purchase.findViewById(R.id.purchaseButton).performClick();
        // Gives any started screen time to appear before checking that none was.
        PaymentMethods.passTime(500);
        assertEquals(null, shadowOf(purchase).getNextStartedActivity());
    }
}
