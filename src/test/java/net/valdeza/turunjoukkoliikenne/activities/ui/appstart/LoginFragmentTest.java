/*
 * Tests of the e-mail and password login page opened by SignIn.openLoginPage, with
 * SignIn.typeLogin filling both fields and submitting. In one test the stub refuses a wrong
 * password and the error text is read. The other test checks each field's validation error and
 * that no login call reaches the stub.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import net.payiq.tickets.R;
import net.valdeza.turunjoukkoliikenne.LocalBackend;
import net.valdeza.turunjoukkoliikenne.SignIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Logging in with e-mail and password on the login page. */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    @Rule
    public LocalBackend backend = new LocalBackend();

    @Test
    public void wrongPasswordShowsTheLoginFailedMessage() {
        // The consumer exists, so the refusal comes from the password and not from an unknown
        // account.
        backend.stub.addConsumer("anna@example.com", "Secret123");
        AppStartActivity activity = SignIn.openLoginPage();
        SignIn.typeLogin(activity, "anna@example.com", "Wrong999");
        TextView error = activity.findViewById(R.id.errorDesc);
        // The error view is hidden until the refusal arrives, so its visibility is the signal that
        // its text can be read.
        LocalBackend.waitFor(() -> error.isShown());
        assertEquals(activity.getString(R.string.dlg_login_failed_message), error.getText().toString());
    }

    @Test
    public void emptyOrMalformedFieldsAreRefusedWithoutAsking() {
        AppStartActivity activity = SignIn.openLoginPage();
        TextInputLayout email = activity.findViewById(R.id.edLoginInput);
        TextInputLayout password = activity.findViewById(R.id.edPasswordInput);

        // An empty e-mail reports the field-empty error, and a value without a domain reports the
        // invalid e-mail error.
        SignIn.typeLogin(activity, "", "Secret123");
        assertEquals(activity.getString(R.string.text_validator_field_empty), email.getError().toString());
        SignIn.typeLogin(activity, "anna", "Secret123");
        assertEquals(activity.getString(R.string.text_validator_invalid_email), email.getError().toString());
        SignIn.typeLogin(activity, "anna@example.com", "");
        // A valid e-mail clears its earlier error, and the empty password is flagged instead.
        assertNull(email.getError());
        assertEquals(activity.getString(R.string.text_validator_field_empty), password.getError().toString());

        assertEquals("login", SignIn.screen(activity).getTag());
        // The page never changed and the stub got no login call, so validation stopped every
        // attempt before anything was sent.
        assertFalse(backend.stub.received().stream().anyMatch(c -> c.startsWith("login:")));
    }
}
