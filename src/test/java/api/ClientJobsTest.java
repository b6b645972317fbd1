/*
 * Runs the PaymentManager calls of the purchase screens against the LocalBackend rule, and each
 * test starts from the FI region with one consumer registered on the backend. Asynchronous calls
 * go through Client.await, which waits until the callback hands over an answer. The private
 * helpers chain together: loadProducts gives the purchase object, pay starts a card payment for
 * its selected product, and completing that payment on the backend lists the ticket in
 * transactions. paidTicket runs these steps for the activation and receipt tests.
 */
package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import api.model.ProductSelection;
import api.model.PurchaseResult;
import api.product.Product;
import api.product.ProductItem;
import api.product.ProductQuery;
import payment.sdk.core.model.ConsumerAccount;
import payment.sdk.core.model.ServerResponse;
import payment.sdk.core.settings.ResultHandler;
import sdk.api.core.model.ConsumerFile;
import sdk.core.api.purchase.PurchaseObject;

import net.valdeza.turunjoukkoliikenne.LocalBackend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The client layer that the screens call, against the stand-in backend: login, the shop's
 * products, a purchase, activating a ticket and its receipt file.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientJobsTest {

    private static final String EMAIL = "anna@example.org";
    private static final String PASSWORD = "secret12";

    /**
     * JUnit builds a new test object for each test method, so each test gets its own LocalBackend
     * instance.
     */
    @Rule
    public LocalBackend backend = new LocalBackend();

    private PaymentManager pm;

    @Before
    public void setUp() {
        // Loads the server and shop info for the region and throws when that fails, so every test
        // begins with a loaded client.
        pm = Client.region("FI");
        backend.stub.addConsumer(EMAIL, PASSWORD);
    }

    @Test
    public void loginWithTheRightPasswordOnlyGivesTheConsumer() {
        PurchaseResult wrong = Client.login(EMAIL, "wrong-password");
        // A wrong password is expected to fail with error code 5 and leave the client logged out.
        assertEquals(5, wrong.getErrorCode());
        assertFalse(pm.isLoggedIn());

        // The right password still logs in after a failed try, giving a session and storing the
        // consumer's e-mail as the login.
        PurchaseResult good = Client.login(EMAIL, PASSWORD);
        assertTrue(good.isSuccess());
        assertTrue(pm.hasSession());
        assertEquals(EMAIL, pm.getSettingsStore().getConsumer().getEmail());
        assertEquals(EMAIL, pm.getLogin());
    }

    @Test
    public void shopProductsBecomeThePurchaseObject() {
        Client.login(EMAIL, PASSWORD);
        Object[] answer = loadProducts("day-adult");
        PurchaseObject purchase = (PurchaseObject) answer[0];
        assertTrue(((PurchaseResult) answer[1]).isSuccess());

        // With one id asked for, the selected product carries that id, its name and a card price
        // of 8.0.
        ProductSelection base = purchase.getSelectedProduct();
        assertEquals("day-adult", base.getId());
        assertEquals("Day ticket", base.getProduct().optString("name"));
        assertEquals(8.0, ((Number) base.getPrices().get("CREDITCARD")).doubleValue(), 0.001);
        assertTrue(purchase.getUpdateTime() > System.currentTimeMillis());
    }

    @Test
    public void purchaseIsPaidOnlyWhenThePaymentIsCompleted() {
        Client.login(EMAIL, PASSWORD);
        JSONObject payment = pay("single-adult");
        String queryCode = payment.optString("queryCode");
        // Until the backend completes the payment, the state stays pending, its reference is the
        // only pending payment, and no ticket is listed.
        assertEquals("pending", query(queryCode).getState());
        assertEquals(Collections.singletonList(backend.stub.lastPaymentReference()), backend.stub.pendingPayments());
        assertTrue(transactions().getProducts().isEmpty());

        // Completing the pending reference is expected to succeed; after that the state turns to
        // accept and exactly one ticket with a receipt appears.
        assertTrue(backend.stub.completePayment(backend.stub.lastPaymentReference(), true));
        assertEquals("accept", query(queryCode).getState());
        List<Product> tickets = transactions().getProducts();
        assertEquals(1, tickets.size());
        assertEquals("single-adult", tickets.get(0).getProductId());
        assertTrue(tickets.get(0).getPurchase().hasReceipt());
    }

    @Test
    public void activatingATicketMakesItValidNow() {
        Client.login(EMAIL, PASSWORD);
        Product ticket = paidTicket("single-adult");
        // a paid ticket is listed as one to activate (valid until it expires) but has no code yet
        assertTrue(ticket.getBarcodeData().isEmpty());

        // The reference joins the product code and the current time with an underscore, so code C
        // at time 1000 gives "C_1000".
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("reference", ticket.getProductCode() + "_" + System.currentTimeMillis());
        // Names the purchase's transaction id and the action "start", with the remaining arguments
        // left null.
        PurchaseResult stamp = Client.await(sink -> pm.sendRequest(Client.requestCallback(sink),
                ticket.getPurchase().getTransactionId(), null, "start", null, extra));
        assertTrue(stamp.isSuccess());
        assertEquals("accept", stamp.getState());
        assertTrue(backend.stub.received().contains("consumerstamp:consumerstamp"));
        assertTrue(transactions().getProducts().get(0).isValidAt(System.currentTimeMillis()));
    }

    @Test
    public void receiptComesBackAsConsumerFile() {
        Client.login(EMAIL, PASSWORD);
        Product ticket = paidTicket("single-adult");

        // The file id is the receipt id with a "receipt:" prefix, so receipt R1 is asked as
        // "receipt:R1".
        PurchaseResult result = Client.await(sink -> pm.getConsumerFile(Client.requestCallback(sink),
                "receipt:" + ticket.getReceiptId(), "force_skip_cache"));
        assertTrue(result.isSuccess());
        @SuppressWarnings("unchecked")
        List<ConsumerFile> files = (List<ConsumerFile>) result.getItems();
        assertEquals(1, files.size());
        assertEquals("text/plain", files.get(0).getMimeType());
        assertTrue(new String(files.get(0).getContent(), StandardCharsets.UTF_8).startsWith("RECEIPT " + ticket.getReceiptId()));
    }

    // ---- the calls of the purchase screens

    private Object[] loadProducts(String... ids) {
        // The listener gets two values, so they go to the sink packed in one Object array;
        // returning true reports the result as handled.
        return Client.await(sink -> pm.getSettingsStore().loadProducts(new ArrayList<>(Arrays.asList(ids)),
                (purchase, result) -> {
                    sink.accept(new Object[]{purchase, result});
                    return true;
                }));
    }

    /** As the payment screen does: the selected product with a card; the payment's JSON. */
    private JSONObject pay(String productId) {
        ProductSelection selection = ((PurchaseObject) loadProducts(productId)[0]).getSelectedProduct();
        List<Object> products = new ArrayList<>();
        products.add(new ProductItem(selection, selection.getProducts().size()));
        // Both success and error go to the sink, so a failed payment still ends the wait and shows
        // the server's message in the assertion below.
        ServerResponse response = Client.await(sink -> pm.startConsumerTask(new ResultHandler() {
            @Override
            public void onSuccess(ServerResponse r) {
                sink.accept(r);
            }

            @Override
            public void onError(ServerResponse error) {
                sink.accept(error);
            }
        }, new ConsumerAccount("CREDITCARD", "", 0), products, null, new HashMap<>()));
        assertTrue(response.getMessage(), response.isSuccess());
        JSONObject payment = response.getRaw().optJSONObject("payment");
        assertNotNull(payment);
        return payment;
    }

    private PurchaseResult query(String queryCode) {
        // Skips the cache, so a query made after the payment is completed sees the new state
        // instead of the earlier one.
        return Client.await(sink -> pm.queryBillingActivation(Client.errorCallback(sink), queryCode, "force_skip_cache"));
    }

    private ProductQuery transactions() {
        PurchaseResult result = Client.await(sink -> pm.requestProducts(Client.errorCallback(sink), "force_skip_cache"));
        assertTrue(result.isSuccess());
        return result.getData();
    }

    /**
     * Relies on the new consumer having no other tickets, as the purchase test checks before
     * paying, so the first listed product is the one just paid.
     */
    private Product paidTicket(String productId) {
        pay(productId);
        backend.stub.completePayment(backend.stub.lastPaymentReference(), true);
        return transactions().getProducts().get(0);
    }
}
