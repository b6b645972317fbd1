/*
 * Checks that SignIn.openNewPinPage leaves behind an anonymous consumer flagged virtual, with
 * terms accepted. It inspects the result through the PaymentManager singleton, the stub's consumer
 * record and the stub's list of received calls.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import api.PaymentManager;

import java.util.List;
import java.util.Map;

import net.valdeza.turunjoukkoliikenne.LocalBackend;
import net.valdeza.turunjoukkoliikenne.SignIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Using the app without registering: the anonymous account made at the start. */
@RunWith(RobolectricTestRunner.class)
public class ConsumerLoginFragmentTest {

    @Rule
    public LocalBackend backend = new LocalBackend();

    @Test
    @SuppressWarnings("unchecked")
    public void withoutRegisteringCreatesAnAnonymousAccountWithTheTermsAndAsksForAPin() {
        AppStartActivity activity = SignIn.openNewPinPage();
        assertEquals("newPin", SignIn.screen(activity).getTag());

        String login = PaymentManager.getInstance().getLoginName();
        // The login name is passed as the failure message, so a failed prefix check shows the name
        // that was created.
        assertTrue(login, login.startsWith("virtual+"));
        Map<String, Object> consumer = backend.stub.consumer(login);
        assertNotNull(consumer);
        assertTrue(((List<String>) consumer.get("flags")).contains("virtual"));
        // the terms are accepted with the account, under _TERMS in the consumer's keystore
        assertNotNull(((Map<String, Object>) consumer.get("consumer_dict_keystore")).get("_TERMS"));
        List<String> received = backend.stub.received();
        // Compares positions in the stub's list of received calls: the register call must come
        // before the consumer fetch made at login.
        assertTrue(received.indexOf("register:consumerset") < received.indexOf("login:consumerget"));
    }
}
