package net.valdeza.turunjoukkoliikenne.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import api.PaymentManager;

import net.payiq.tickets.R;
import net.valdeza.turunjoukkoliikenne.LocalBackend;
import net.valdeza.turunjoukkoliikenne.SignIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Confirming a purchase with the app PIN on the screen the purchase screen opens (the PIN is the
 * one the consumer chose on the app's new-PIN page, stored the way that page stores it).
 */
@RunWith(RobolectricTestRunner.class)
public class AcceptPurchaseActivityTest {

    @Rule
    public LocalBackend backend = new LocalBackend();

    @Before
    public void signInWithAppPin() {
        backend.stub.addConsumer("anna@example.org", "secret12");
        SignIn.signIn("anna@example.org", "secret12");
        PaymentManager.getInstance().setPin("4821");
        PaymentManager.getInstance().setPinEnabled(true);
    }

    private static AcceptPurchaseActivity open() {
        Intent intent = new Intent().putExtra("selected_account", PaymentManager.getInstance().getDefaultAccount());
        return Robolectric.buildActivity(AcceptPurchaseActivity.class, intent).setup().get();
    }

    @Test
    public void wrongPinsAreCountedAndTheRightPinConfirmsThePurchase() {
        AcceptPurchaseActivity accept = open();
        // the test device offers no fingerprint: only the PIN pad is shown
        assertEquals(View.GONE, accept.findViewById(R.id.fingerprint_button).getVisibility());
        EditText pin = accept.findViewById(R.id.pinEdit);
        TextView warning = accept.findViewById(R.id.txtWarning);
        pin.setText("1111");
        assertTrue(warning.getText().toString().startsWith("Wrong PIN"));
        assertEquals("", pin.getText().toString());
        pin.setText("2222");
        assertTrue(warning.getText().toString().startsWith("Wrong PIN"));
        assertFalse(accept.isFinishing());
        pin.setText("4821");
        assertTrue(accept.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(accept).getResultCode());
    }
}
