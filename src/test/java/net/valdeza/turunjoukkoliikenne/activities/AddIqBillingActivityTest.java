/*
 * Adds an invoice payment method end to end: a consumer created in the backend stub signs in,
 * opens the payment methods list, picks the invoice row, accepts its terms, fills in the billing
 * address and finishes on the signing page. After each step the test checks what the stub has
 * stored for that consumer. Each activity's result is handed back to the one that started it, so
 * the chain unwinds in reverse order.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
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

/** Adding an invoice from the payment methods list: its terms, the billing address, then its signing page. */
@RunWith(RobolectricTestRunner.class)
public class AddIqBillingActivityTest {

    /**
     * The same address is used to create the consumer, to sign in and to look up stored accounts,
     * so all three must match.
     */
    private static final String EMAIL = "anna@example.org";

    @Rule
    public LocalBackend backend = new LocalBackend();

    private static void type(Activity activity, int field, String text) {
        ((TextInputLayout) activity.findViewById(field)).getEditText().setText(text);
    }

    /**
     * Reads the consumer's "accounts" list from the stub and returns the first entry whose type is
     * "IQ_BILLING", or null if there is none. It is only called after addConsumer has run.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> invoice() {
        for (Object a : (List<Object>) backend.stub.consumer(EMAIL).get("accounts")) {
            if ("IQ_BILLING".equals(((Map<String, Object>) a).get("type"))) {
                return (Map<String, Object>) a;
            }
        }
        return null;
    }

    @Test
    public void addsAnInvoiceAfterItsTermsAndTheBillingAddress() {
        backend.stub.addConsumer(EMAIL, "secret1");
        MainActivity main = SignIn.signIn(EMAIL, "secret1");
        ConsumerAccountsActivity accounts = PaymentMethods.open(main);
        accounts.findViewById(R.id.btnAdd).performClick();
        AddConsumerAccountActivity add = PaymentMethods.next(accounts, AddConsumerAccountActivity.class);
        PaymentMethods.addRow(add, add.getString(R.string.account_name_iqbilling)).performClick();

        // the invoice terms come first
        LoanActivity terms = PaymentMethods.next(add, LoanActivity.class);
        terms.findViewById(R.id.cbAgree).performClick();
        terms.findViewById(R.id.btnOk).performClick();
        LocalBackend.waitFor(terms::isFinishing);
        // The accepted terms must already be recorded under "_IQ_BILLING_license" in the
        // consumer's loans map before the billing form opens.
        assertTrue(((Map<?, ?>) backend.stub.consumer(EMAIL).get("loans")).containsKey("_IQ_BILLING_license"));
        PaymentMethods.returnResult(add, terms);

        AddIqBillingActivity billing = PaymentMethods.next(add, AddIqBillingActivity.class);
        type(billing, R.id.edFirstName, "Anna");
        type(billing, R.id.edLastName, "Virtanen");
        type(billing, R.id.edAddress, "Test street 2");
        type(billing, R.id.edPostNumber, "20100");
        type(billing, R.id.edCity, "Turku");
        type(billing, R.id.edSsn, "131052-308T");
        ArrayList<View> next = new ArrayList<>();
        // The Next button is found by its visible text rather than by an id. get(0) throws if no
        // view shows that text.
        billing.getWindow().getDecorView().findViewsWithText(next, billing.getString(R.string.registration_btn_next), View.FIND_VIEWS_WITH_TEXT);
        next.get(0).performClick();

        // the signing page of the billing service: no terms again, the invoice waits until it is signed there
        AddPaymentMethodActivity signing = PaymentMethods.next(billing, AddPaymentMethodActivity.class);
        // By the time the signing page is open, the city typed on the form has already reached the
        // stub.
        assertEquals("Turku", backend.stub.consumer(EMAIL).get("city"));
        PaymentMethods.showPage(signing);
        // The invoice is checked as unsigned only after the stub's received log contains the
        // "query:query" entry.
        LocalBackend.waitFor(() -> backend.stub.received().contains("query:query"));
        assertEquals(Boolean.FALSE, invoice().get("signed"));
        // completePayment returns true when it finds the last payment reference. Passing time then
        // lets the signing page notice the completed payment and finish, and the invoice turns
        // signed.
        assertTrue(backend.stub.completePayment(backend.stub.lastPaymentReference(), true));
        PaymentMethods.waitPassingTime(signing::isFinishing);
        assertEquals(Boolean.TRUE, invoice().get("signed"));

        // Each finished activity's result is handed back to its starter: signing to billing,
        // billing to the add screen. The add screen ends with RESULT_OK.
        PaymentMethods.returnResult(billing, signing);
        assertTrue(billing.isFinishing());
        PaymentMethods.returnResult(add, billing);
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
    }
}
