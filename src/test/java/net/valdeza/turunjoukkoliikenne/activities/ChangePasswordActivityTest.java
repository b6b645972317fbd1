/*
 * Robolectric tests of the change-password screen against the LocalBackend stub. They cover a
 * normal change for a signed-in consumer, a wrong old password, and the forced change after
 * logging in with a temporary password mailed by the lost-password page. Success is read from the
 * screen's message and button texts, from the requests the stub received, and from the consumer
 * the stub stores. The helpers at the end register and sign in the consumer, then fill both fields
 * and press OK.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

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
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    @Rule
    public LocalBackend backend = new LocalBackend();


    @Test
    public void changesThePassword() {
        ChangePasswordActivity activity = signedInChangePassword();
        type(activity, "secret1", "better22");

        // Waits until the message view shows the accept text. The OK button has then been
        // relabelled as a back button.
        LocalBackend.waitFor(() -> activity.getString(R.string.change_password_dlg_accept_message)
                .equals(activity.messageView.getText().toString()));
        assertEquals(activity.getString(R.string.nav_common_button_back), activity.okButton.getText().toString());
        // The stub records the password request as "consumerpassword:consumerpassword".
        assertTrue(backend.stub.received().contains("consumerpassword:consumerpassword"));
    }

    @Test
    public void wrongOldPasswordShowsTheBackendsError() {
        ChangePasswordActivity activity = signedInChangePassword();
        type(activity, "wrong1", "better22");

        // The backend's error appears in a separate dialog window, not in the activity's views.
        // The latest shown dialog's decor view is therefore searched for the text.
        LocalBackend.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            ArrayList<View> found = new ArrayList<>();
            if (dialog != null && dialog.isShowing()) {
                dialog.getWindow().getDecorView().findViewsWithText(found, "The old password is wrong",
                        View.FIND_VIEWS_WITH_TEXT);
            }
            return !found.isEmpty();
        });
        // After the refusal the OK button is enabled again.
        assertTrue(activity.okButton.isEnabled());
    }

    @Test
    public void temporaryPasswordMustBeChangedAtLogin() {
        backend.stub.addConsumer("user@example.org", "secret1");
        AppStartActivity start = SignIn.openLoginPage();
        // The lost-password page mails a temporary password; the stub keeps that mail for the test
        // to read.
        LostPasswordActivity lost = Robolectric.buildActivity(LostPasswordActivity.class).setup().get();
        ((TextInputLayout) lost.findViewById(R.id.edEmailInput)).getEditText().setText("user@example.org");
        lost.findViewById(R.id.buttonOk).performClick();
        LocalBackend.waitFor(() -> backend.stub.lastMail("user@example.org") != null);
        String mail = backend.stub.lastMail("user@example.org");
        // The temporary password is taken as the mail's last space-separated word. For example,
        // "... password: x9k2" gives "x9k2".
        SignIn.typeLogin(start, "user@example.org", mail.substring(mail.lastIndexOf(' ') + 1));

        // Logging in with the temporary password starts the change-password screen from the login
        // page, instead of going on to the main screen.
        LocalBackend.waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
        Intent opened = shadowOf(start).getNextStartedActivity();
        assertEquals(ChangePasswordActivity.class.getName(), opened.getComponent().getClassName());
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class, opened).setup().get();
        // In this mode the old-password field is GONE, so only the new password is typed.
        assertEquals(View.GONE, activity.oldPasswordLayout.getVisibility());
        activity.newPasswordLayout.getEditText().setText("better22");
        activity.okButton.performClick();

        LocalBackend.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The extra's default of 0 makes a missing appStartActivityNextStage fail the check; the
        // screen must pass stage 6.
        assertEquals(6, shadowOf(activity).getNextStartedActivity().getIntExtra("appStartActivityNextStage", 0));
        // The stub's temporaryPassword flag is cleared once the new password is saved.
        assertEquals(false, backend.stub.consumer("user@example.org").get("temporaryPassword"));
    }

    private ChangePasswordActivity signedInChangePassword() {
        backend.stub.addConsumer("user@example.org", "secret1");
        SignIn.signIn("user@example.org", "secret1");
        return Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
    }

    /**
     * Fills both fields and presses OK at once; the outcome arrives asynchronously and is waited
     * for by the callers.
     */
    private static void type(ChangePasswordActivity activity, String oldPassword, String newPassword) {
        activity.oldPasswordLayout.getEditText().setText(oldPassword);
        activity.newPasswordLayout.getEditText().setText(newPassword);
        activity.okButton.performClick();
    }
}
