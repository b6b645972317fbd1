/*
 * Three tests of adding a credit card: the terms are accepted and the card page completes; the
 * terms are declined; the card is rejected. Each test builds the same start through
 * startAddingACard, which creates the consumer in the backend stub, signs in through the UI and
 * opens the card screen. The tests then drive the terms screen and the stub's payment completion,
 * and check the consumer's stored accounts.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.util.List;
import java.util.Map;

import net.payiq.tickets.R;
import net.valdeza.turunjoukkoliikenne.LocalBackend;
import net.valdeza.turunjoukkoliikenne.SignIn;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Adding a credit card from the payment methods list: its terms, then the card page of the billing service. */
@RunWith(RobolectricTestRunner.class)
public class AddPaymentMethodActivityTest {

    /**
     * The same address is used to create the consumer, to sign in and to look up the stored card,
     * so all three must match.
     */
    private static final String EMAIL = "anna@example.org";

    @Rule
    public LocalBackend backend = new LocalBackend();

    /**
     * Returns the first entry of type "CREDITCARD" in the consumer's "accounts" list. Null means
     * no card was stored, which the declined and rejected tests rely on.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> card() {
        for (Object a : (List<Object>) backend.stub.consumer(EMAIL).get("accounts")) {
            if ("CREDITCARD".equals(((Map<String, Object>) a).get("type"))) {
                return (Map<String, Object>) a;
            }
        }
        return null;
    }

    /** Signs in and starts adding a credit card from the payment methods list, up to its terms. */
    private AddPaymentMethodActivity startAddingACard() {
        backend.stub.addConsumer(EMAIL, "secret1");
        MainActivity main = SignIn.signIn(EMAIL, "secret1");
        ConsumerAccountsActivity accounts = PaymentMethods.open(main);
        accounts.findViewById(R.id.btnAdd).performClick();
        AddConsumerAccountActivity add = PaymentMethods.next(accounts, AddConsumerAccountActivity.class);
        PaymentMethods.addRow(add, add.getString(R.string.account_name_creditcard)).performClick();
        AddPaymentMethodActivity adding = PaymentMethods.next(add, AddPaymentMethodActivity.class);
        PaymentMethods.showPage(adding);
        return adding;
    }

    /** Accepts the terms the screen shows. */
    private static void acceptTerms(AddPaymentMethodActivity adding) {
        LoanActivity terms = PaymentMethods.next(adding, LoanActivity.class);
        terms.findViewById(R.id.cbAgree).performClick();
        terms.findViewById(R.id.btnOk).performClick();
        LocalBackend.waitFor(terms::isFinishing);
        PaymentMethods.returnResult(adding, terms);
    }

    @Test
    public void addsACreditCardAfterItsTermsAreAccepted() {
        AddPaymentMethodActivity adding = startAddingACard();
        acceptTerms(adding);
        // Accepting the terms records the "_CREDITCARD_license" key in the consumer's loans map.
        assertTrue(((Map<?, ?>) backend.stub.consumer(EMAIL).get("loans")).containsKey("_CREDITCARD_license"));

        // the card page of the billing service: the card stays unsigned until it is completed there
        LocalBackend.waitFor(() -> backend.stub.received().contains("query:query"));
        // The card already exists but stays unsigned until the card page is completed.
        assertEquals(Boolean.FALSE, card().get("signed"));
        // Completing the last payment reference with true stands for a successful card page.
        // Passing time lets the screen notice this and finish.
        assertTrue(backend.stub.completePayment(backend.stub.lastPaymentReference(), true));
        PaymentMethods.waitPassingTime(adding::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(adding).getResultCode());
        assertEquals(Boolean.TRUE, card().get("signed"));
    }

    @Test
    public void declinedTermsEndTheSetupBeforeTheCardPage() {
        AddPaymentMethodActivity adding = startAddingACard();
        LoanActivity terms = PaymentMethods.next(adding, LoanActivity.class);
        // the OK button waits for the ticked box
        assertFalse(terms.findViewById(R.id.btnOk).isEnabled());
        // Pressing Back on the terms screen declines them. When that result is handed back, the
        // card screen finishes without sending any "consumeraccountsign:consumeraccountsign"
        // request, so no card is stored.
        terms.onBackPressed();
        PaymentMethods.returnResult(adding, terms);
        assertTrue(adding.isFinishing());
        assertFalse(backend.stub.received().contains("consumeraccountsign:consumeraccountsign"));
        assertNull(card());
    }

    @Test
    public void aRejectedCardShowsAnErrorAndIsNotAdded() {
        AddPaymentMethodActivity adding = startAddingACard();
        acceptTerms(adding);
        LocalBackend.waitFor(() -> backend.stub.received().contains("query:query"));
        // Completing with false makes the screen show an error dialog. The test waits for the
        // dialog, then reads its text from the standard message view.
        assertTrue(backend.stub.completePayment(backend.stub.lastPaymentReference(), false));
        PaymentMethods.waitPassingTime(() -> PaymentMethods.dialog(adding) != null);
        assertEquals("The payment was not accepted",
                ((android.widget.TextView) PaymentMethods.dialog(adding).findViewById(android.R.id.message)).getText().toString());
        // A rejected card leaves no CREDITCARD account for the consumer.
        assertNull(card());
    }
}
