/*
 * Each test starts from Client.region("FI") and inspects or counts the requests that the
 * LocalBackend rule records. Because the PaymentManager instance outlives a test, setUp keeps the
 * region's shop secret and tearDown restores it, so the wrong-secret test cannot break later ones.
 */
package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import api.error.ErrorDetails;
import api.model.Account;
import api.error.ErrorMapper;
import api.model.PurchaseResult;
import payment.sdk.core.network.ResponseCache;

import net.valdeza.turunjoukkoliikenne.LocalBackend;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Rules of the client layer that the jobs rest on: request signing with the shop secret, the
 * one batch of server and shop info, the answer cache, and the data of a status 16 reply.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientRulesTest {

    @Rule
    public LocalBackend backend = new LocalBackend();

    private PaymentManager pm;
    private String shopSecret;

    @Before
    public void setUp() {
        pm = Client.region("FI");
        // Read after the region set-up, so it is the region's own secret.
        shopSecret = pm.getLoginSecret();
    }

    /** The client is one for the whole test run: later tests get the region's secret back. */
    @After
    public void tearDown() {
        // Only the secret is changed back; the URL and shop id are passed on as they are.
        pm.setShopCredentials(pm.getApiUrl(), pm.getShopId(), shopSecret);
    }

    @Test
    public void requestsSignedWithAWrongShopSecretAreRefused() {
        backend.stub.addConsumer("anna@example.org", "secret12");
        // Keeps the URL and shop id, so only the secret used for signing differs.
        pm.setShopCredentials(pm.getApiUrl(), pm.getShopId(), "not-the-shop-secret");

        PurchaseResult login = Client.login("anna@example.org", "secret12");
        // A refused signature is expected as error code 3, which ErrorMapper reports as a server
        // error, not a network one.
        assertEquals(3, login.getErrorCode());
        assertFalse(pm.isLoggedIn());
        ErrorDetails shown = ErrorMapper.fromResult(login);
        assertEquals(3, shown.getCode());
        assertEquals(ErrorDetails.TYPE_SERVER, shown.getErrorType());

        // Skips the cache, so the info request is actually sent and refused the same way.
        PurchaseResult info = Client.await(sink -> pm.fetchServerInfo(Client.errorCallback(sink), "force_skip_cache"));
        assertEquals(3, info.getErrorCode());
    }

    @Test
    public void serverAndShopInfoComeInOneBatchAndFillTheShop() {
        // Clearing the cache and counting the received requests first lets the assertion look at
        // just this call's requests.
        ResponseCache.clear();
        int before = backend.stub.received().size();

        PurchaseResult info = Client.await(sink -> pm.fetchServerInfo(Client.errorCallback(sink), null));
        assertTrue(info.isSuccess());
        List<String> received = backend.stub.received();
        // Exactly two requests are expected, serverinfo and then shopinfo.
        assertEquals(Arrays.asList("serverinfo", "shopinfo"), received.subList(before, received.size()));
        // The merchant name is filled from the shop info.
        assertEquals("Test transport authority", pm.getMerchantName());
        // the app's own languages (en, fi, sv, ru) that the shop supports (fi, sv, en)
        assertEquals(Arrays.asList("en", "fi", "sv"), pm.getSupportedLanguages());
    }

    @Test
    public void cachedInfoIsNotAskedAgainUnlessTheCacheIsSkipped() {
        int before = backend.stub.received().size();

        // setUp's region call has already loaded the info, so with the cache allowed no request is
        // sent.
        PurchaseResult cached = Client.await(sink -> pm.fetchServerInfo(Client.errorCallback(sink), null));
        assertTrue(cached.isSuccess());
        assertEquals(before, backend.stub.received().size());

        PurchaseResult fresh = Client.await(sink -> pm.fetchServerInfo(Client.errorCallback(sink), "force_skip_cache"));
        assertTrue(fresh.isSuccess());
        // Skipping the cache repeats the same pair, adding two requests.
        assertEquals(before + 2, backend.stub.received().size());
    }

    /** Status 16, which the screens take as done like status 1, comes with the reply's data too. */
    @Test
    public void aPendingActivationReplyKeepsItsData() throws Exception {
        backend.stub.addConsumer("anna@example.org", "secret12");
        String id = backend.stub.addAccount("anna@example.org", "IQ_BILLING", "INV-1", false);
        Client.login("anna@example.org", "secret12");
        Account invoice = new Account(new JSONObject().put("id", id).put("type", "IQ_BILLING"));

        // Signing the account gives the query code, and querying it with the cache skipped gives
        // the pending reply.
        PurchaseResult sign = Client.await(sink -> pm.signAccount(Client.requestCallback(sink), invoice, null));
        PurchaseResult pending = Client.await(sink -> pm.queryBillingActivation(Client.errorCallback(sink), sign.getQueryCode(), "force_skip_cache"));
        // Status 16 must still carry the reply's JSON as data, with state pending.
        assertEquals(16, pending.getStatus());
        assertEquals("pending", ((JSONObject) pending.getData()).optString("state"));
    }

    @Test
    public void anUnreachableBackendIsANetworkError() {
        backend.stub.addConsumer("anna@example.org", "secret12");
        // With the backend unreachable, both login and the info fetch are expected to give error
        // code 1, which ErrorMapper maps to a network error.
        backend.stub.setReachable(false);

        PurchaseResult login = Client.login("anna@example.org", "secret12");
        assertEquals(1, login.getErrorCode());
        assertEquals(ErrorDetails.TYPE_NETWORK, ErrorMapper.fromResult(login).getErrorType());
        PurchaseResult info = Client.await(sink -> pm.fetchServerInfo(Client.errorCallback(sink), "force_skip_cache"));
        assertEquals(1, info.getErrorCode());
    }
}
