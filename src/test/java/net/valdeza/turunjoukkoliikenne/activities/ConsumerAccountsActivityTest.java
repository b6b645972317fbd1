/*
 * Robolectric test of the payment method list opened from the account tab. Choosing a card makes
 * it first both in the list and in the backend, and the list's delete mode removes an account. The
 * test compares the numbers shown on screen, read through PaymentMethods, with the numbers the
 * stub stores, read by backendNumbers.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import api.model.Account;

import net.payiq.tickets.R;
import net.valdeza.turunjoukkoliikenne.LocalBackend;
import net.valdeza.turunjoukkoliikenne.SignIn;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Managing the payment methods from the account tab (ConsumerAccountsActivity and its listeners). */
@RunWith(RobolectricTestRunner.class)
public class ConsumerAccountsActivityTest {

    private static final String EMAIL = "anna@example.org";

    @Rule
    public LocalBackend backend = new LocalBackend();

    /** The numbers of the consumer's accounts in the backend, in its order. */
    @SuppressWarnings("unchecked")
    private List<Object> backendNumbers() {
        // Walks the stub's stored accounts for the consumer, keeping their numbers in backend
        // order.
        List<Object> numbers = new java.util.ArrayList<>();
        for (Object a : (List<Object>) backend.stub.consumer(EMAIL).get("accounts")) {
            // IQ_BONUS accounts are skipped, so the backend side lines up with the payment method
            // rows being compared.
            if (!"IQ_BONUS".equals(((Map<String, Object>) a).get("type"))) {
                numbers.add(((Map<String, Object>) a).get("number"));
            }
        }
        return numbers;
    }

    @Test
    public void choosesTheDefaultAndDeletesAPaymentMethod() {
        backend.stub.addConsumer(EMAIL, "secret1");
        backend.stub.addAccount(EMAIL, "CREDITCARD", "**** 1111", true);
        // The returned id is kept to match the account the screen hands back when this row is
        // chosen.
        String second = backend.stub.addAccount(EMAIL, "CREDITCARD", "**** 2222", true);
        MainActivity main = SignIn.signIn(EMAIL, "secret1");

        ConsumerAccountsActivity accounts = PaymentMethods.open(main);
        assertEquals(Arrays.asList("**** 1111", "**** 2222"), PaymentMethods.numbers(accounts));
        // Tapping a row chooses it; the list finishes and returns that account as SELECTED_ACCOUNT
        // in its result intent.
        PaymentMethods.row(accounts, "**** 2222").performClick();
        LocalBackend.waitFor(accounts::isFinishing);
        Account chosen = (Account) shadowOf(accounts).getResultIntent().getSerializableExtra("SELECTED_ACCOUNT");
        assertEquals(second, chosen.getId());
        // The chosen card moves to the front of the backend's order: "**** 2222" before "****
        // 1111".
        assertEquals(Arrays.asList("**** 2222", "**** 1111"), backendNumbers());

        ConsumerAccountsActivity again = PaymentMethods.open(main);
        assertEquals(Arrays.asList("**** 2222", "**** 1111"), PaymentMethods.numbers(again));
        // After the delete icon is pressed, the next row tap deletes that account instead of
        // choosing it.
        again.findViewById(R.id.accounts_delete_icon).performClick();
        PaymentMethods.row(again, "**** 1111").performClick();
        // Deletion finishes asynchronously, so the test waits for the list to drop to one row.
        LocalBackend.waitFor(() -> PaymentMethods.numbers(again).size() == 1);
        assertEquals(Arrays.asList("**** 2222"), PaymentMethods.numbers(again));
        assertEquals(Arrays.asList("**** 2222"), backendNumbers());
    }
}
