/*
 * Robolectric tests of the lost-password page opened from the login page. One test mails a reset
 * for a known address and hands the result back, so the login field is filled in again. The other
 * carries an unknown address from the login field and checks both the page's failure text and the
 * backend's message in a dialog. The field and texts helpers read form fields and every text under
 * a view.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;

import net.payiq.tickets.R;
import net.valdeza.turunjoukkoliikenne.LocalBackend;
import net.valdeza.turunjoukkoliikenne.SignIn;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The lost password page opened from the login page. */
@RunWith(RobolectricTestRunner.class)
public class LostPasswordActivityTest {

    @Rule
    public LocalBackend backend = new LocalBackend();

    /**
     * Resolves a TextInputLayout id to its inner EditText, which holds the typed text.
     */
    private static EditText field(Activity activity, int layout) {
        return ((TextInputLayout) activity.findViewById(layout)).getEditText();
    }

    @Test
    public void resetIsMailedAndTheAddressComesBackToTheLoginPage() {
        backend.stub.addConsumer("anna@example.com", "Secret123");
        AppStartActivity login = SignIn.openLoginPage();
        // The login field is emptied first, so the address on the login page at the end can only
        // come from the lost-password page's result.
        field(login, R.id.edLoginInput).setText("");
        login.findViewById(R.id.btnLostPassword).performClick();
        // Started for result; the intent is kept to deliver the page's result back to the login
        // page later.
        ShadowActivity.IntentForResult opened = shadowOf(login).getNextStartedActivityForResult();
        LostPasswordActivity lost = Robolectric.buildActivity(LostPasswordActivity.class, opened.intent).setup().get();

        field(lost, R.id.edEmailInput).setText("anna@example.com");
        lost.findViewById(R.id.buttonOk).performClick();
        // The Cancel button becomes visible once the reset request has ended. Both tests wait on
        // it, whether the request succeeded or failed.
        LocalBackend.waitFor(() -> lost.findViewById(R.id.buttonCancel).isShown());
        assertNotNull(backend.stub.lastMail("anna@example.com"));
        lost.findViewById(R.id.buttonCancel).performClick();
        assertTrue(lost.isFinishing());

        // Robolectric does not return results by itself, so the lost page's code and intent are
        // fed to the login page by hand.
        shadowOf(login).receiveResult(opened.intent, shadowOf(lost).getResultCode(), shadowOf(lost).getResultIntent());
        SignIn.waitForScreen(login, "login");
        assertEquals("anna@example.com", field(login, R.id.edLoginInput).getText().toString());
    }

    @Test
    public void unknownAddressShowsTheBackendsMessage() {
        AppStartActivity login = SignIn.openLoginPage();
        // The address typed on the login page is carried into the lost-password form (checked
        // below).
        field(login, R.id.edLoginInput).setText("nobody@example.com");
        login.findViewById(R.id.btnLostPassword).performClick();
        LostPasswordActivity lost = Robolectric.buildActivity(LostPasswordActivity.class,
                shadowOf(login).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("nobody@example.com", field(lost, R.id.edEmailInput).getText().toString());

        lost.findViewById(R.id.buttonOk).performClick();
        TextView message = lost.findViewById(R.id.messageText);
        LocalBackend.waitFor(() -> lost.findViewById(R.id.buttonCancel).isShown());
        // The page shows its own generic failure text. The backend's specific reason goes to a
        // dialog fragment instead.
        assertEquals(lost.getString(R.string.lost_password_dlg_failed_message), message.getText().toString());
        // The dialog is taken to be the first fragment the page holds.
        DialogFragment dialog = (DialogFragment) lost.getSupportFragmentManager().getFragments().get(0);
        assertTrue(texts(dialog.getDialog().getWindow().getDecorView()).contains("No consumer has the e-mail address nobody@example.com"));
        assertNull(backend.stub.lastMail("nobody@example.com"));
    }

    /**
     * Walks the view tree depth-first and joins each TextView's text followed by a newline. For
     * example, a layout holding "A" and a group with "B" gives "A\nB\n", so contains() works
     * across nested layouts.
     */
    private static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
