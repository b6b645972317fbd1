package net.valdeza.turunjoukkoliikenne.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import api.model.ProductSelection;
import net.payiq.tickets.R;
import net.valdeza.turunjoukkoliikenne.LocalBackend;
import net.valdeza.turunjoukkoliikenne.SignIn;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;

import org.json.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Choosing the payment method at checkout: a consumer without one adds a credit card from the purchase screen. */
@RunWith(RobolectricTestRunner.class)
public class SelectPaymentPrePurchaseActivityTest {

    private static final String EMAIL = "anna@example.org";

    @Rule
    public LocalBackend backend = new LocalBackend();

    private static List<String> titles(SelectPaymentPrePurchaseActivity select) {
        ViewGroup rows = select.findViewById(R.id.addPaymentMethodLayout);
        List<String> titles = new ArrayList<>();
        for (int k = 0; k < rows.getChildCount(); k++) {
            TextView title = rows.getChildAt(k).findViewById(R.id.account_title_text);
            // the text row between the methods to add and the others has no title of its own
            titles.add((title != null ? title : (TextView) rows.getChildAt(k).findViewById(R.id.account_content)).getText().toString());
        }
        return titles;
    }

    private static View row(SelectPaymentPrePurchaseActivity select, String title) {
        ViewGroup rows = select.findViewById(R.id.addPaymentMethodLayout);
        return rows.getChildAt(titles(select).indexOf(title));
    }

    @Test
    public void addsACreditCardFromThePurchaseScreenAndPaysWithIt() throws Exception {
        backend.stub.addConsumer(EMAIL, "secret1");
        MainActivity main = SignIn.signIn(EMAIL, "secret1");
        PurchaseActivity purchase = Checkout.openProduct(main, "day-adult");
        // only the bonus account, which the purchase screen does not pick: nothing to pay with yet
        assertEquals(purchase.getString(R.string.pay_type_choice_title),
                ((TextView) purchase.findViewById(R.id.paymentMethodTitle)).getText().toString());
        assertTrue(!purchase.findViewById(R.id.purchaseButton).isEnabled());

        purchase.findViewById(R.id.accountLayout).performClick();
        SelectPaymentPrePurchaseActivity select = PaymentMethods.next(purchase, SelectPaymentPrePurchaseActivity.class);
        assertEquals(List.of("Add credit card", "Invoice"), titles(select));
        addCreditCard(select);

        // back at checkout the new card is the payment method
        assertTrue(select.isFinishing());
        PaymentMethods.returnResult(purchase, select);
        assertEquals("Credit card", ((TextView) purchase.findViewById(R.id.paymentMethodTitle)).getText().toString());
        assertTrue(purchase.findViewById(R.id.purchaseButton).isEnabled());

        // the method list then tells the card by its number
        purchase.findViewById(R.id.accountLayout).performClick();
        SelectPaymentPrePurchaseActivity again = PaymentMethods.next(purchase, SelectPaymentPrePurchaseActivity.class);
        TextView number = row(again, "Credit card").findViewById(R.id.account_description_text);
        assertTrue(number.getText().toString().matches("\\*{4} \\d{4}"));
    }

    @Test
    public void withoutASignedInUserTheScreenSendsToTheStartFlow() {
        // as when the system opens the screen again after the app's process has ended
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectPaymentPrePurchaseActivity.class)
                .putExtra("SELECTED_PRODUCTS", ProductSelection.fromJson(new JSONObject()));
        SelectPaymentPrePurchaseActivity select = Robolectric.buildActivity(SelectPaymentPrePurchaseActivity.class, intent).create().get();
        // Android starts no screen that onCreate finished
        assertTrue(select.isFinishing());
        assertEquals(AppStartActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anonymousUserChoosesAMethodToAdd() throws Exception {
        MainActivity main = SignIn.useWithoutRegistering(Checkout.PIN);
        // with no payment method yet, the shop's product opens the method choice first
        SelectPaymentPrePurchaseActivity select = Checkout.openProduct(main, "day-adult", SelectPaymentPrePurchaseActivity.class);
        assertEquals(List.of("Invoice", "Add credit card", select.getString(R.string.label_other_payment_methods)), titles(select));

        addCreditCard(select);

        PurchaseActivity purchase = PaymentMethods.next(select, PurchaseActivity.class);
        assertEquals("Credit card", ((TextView) purchase.findViewById(R.id.paymentMethodTitle)).getText().toString());
        assertTrue(purchase.findViewById(R.id.purchaseButton).isEnabled());
    }

    /** Adds a card as from the payment methods list: its terms, then the card page, which the test pays. */
    private void addCreditCard(SelectPaymentPrePurchaseActivity select) {
        row(select, "Add credit card").performClick();
        AddPaymentMethodActivity adding = PaymentMethods.next(select, AddPaymentMethodActivity.class);
        PaymentMethods.showPage(adding);
        LoanActivity terms = PaymentMethods.next(adding, LoanActivity.class);
        terms.findViewById(R.id.cbAgree).performClick();
        terms.findViewById(R.id.btnOk).performClick();
        LocalBackend.waitFor(terms::isFinishing);
        PaymentMethods.returnResult(adding, terms);
        LocalBackend.waitFor(() -> backend.stub.received().contains("query:query"));
        assertTrue(backend.stub.completePayment(backend.stub.lastPaymentReference(), true));
        PaymentMethods.waitPassingTime(adding::isFinishing);
        PaymentMethods.returnResult(select, adding);
    }
}
