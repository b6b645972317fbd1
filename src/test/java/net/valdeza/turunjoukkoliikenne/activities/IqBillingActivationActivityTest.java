package net.valdeza.turunjoukkoliikenne.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import net.valdeza.turunjoukkoliikenne.LocalBackend;
import net.valdeza.turunjoukkoliikenne.SignIn;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Signing an invoice account from the payment methods list: the activation screen shows the
 * billing page and asks the backend until the signing is done.
 */
@RunWith(RobolectricTestRunner.class)
public class IqBillingActivationActivityTest {

    private static final String EMAIL = "anna@example.org";

    @Rule
    public LocalBackend backend = new LocalBackend();

    @Test
    public void signsAnInvoiceAccountOnTheBillingPage() {
        backend.stub.addConsumer(EMAIL, "secret1");
        backend.stub.addAccount(EMAIL, "IQ_BILLING", "INV-1", false);
        MainActivity main = SignIn.signIn(EMAIL, "secret1");

        ConsumerAccountsActivity accounts = PaymentMethods.open(main);
        PaymentMethods.row(accounts, "INV-1").performClick();
        // an unsigned invoice account cannot be chosen before it is signed: the app asks to sign it
        PaymentMethods.ok(accounts);
        IqBillingActivationActivity activation = PaymentMethods.next(accounts, IqBillingActivationActivity.class);
        PaymentMethods.showPage(activation);
        LocalBackend.waitFor(() -> backend.stub.received().contains("query:query"));
        PaymentMethods.passTime(3000);
        assertEquals(null, PaymentMethods.dialog(activation));

        // the user signs on the billing page
        backend.stub.completePayment(backend.stub.lastPaymentReference(), true);
        PaymentMethods.waitPassingTime(() -> PaymentMethods.dialog(activation) != null);
        assertEquals("The invoice account is signed.",
                ((TextView) PaymentMethods.dialog(activation).findViewById(android.R.id.message)).getText().toString());
        PaymentMethods.ok(activation);
        assertTrue(activation.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activation).getResultCode());
        assertEquals("Active", PaymentMethods.statusOf(PaymentMethods.open(main), "INV-1"));
    }
}
