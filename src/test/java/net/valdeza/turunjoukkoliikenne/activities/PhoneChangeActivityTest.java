/*
 * Robolectric test of adding a phone number. The number is entered on the change page, which leads
 * to the activation page, where an SMS code from the stub is typed. A wrong code is tried first
 * and must leave the stored number empty and show an error. The right code must then show the
 * "phone added" dialog and store the number. The helpers wait for a page fragment to be in the
 * container and type a code.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import net.payiq.tickets.R;
import net.valdeza.turunjoukkoliikenne.LocalBackend;
import net.valdeza.turunjoukkoliikenne.SignIn;
import net.valdeza.turunjoukkoliikenne.activities.ui.phoneactivation.PhoneActivationFragment;
import net.valdeza.turunjoukkoliikenne.activities.ui.phoneactivation.PhoneChangeFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PhoneChangeActivityTest {

    private static final String PHONE = "+358401112223";

    @Rule
    public LocalBackend backend = new LocalBackend();


    @Test
    public void addsAPhoneNumberVerifiedByTheSmsCode() {
        backend.stub.addConsumer("user@example.org", "secret1");
        SignIn.signIn("user@example.org", "secret1");
        PhoneChangeActivity activity = Robolectric.buildActivity(PhoneChangeActivity.class).setup().get();

        // Waits for the change page to be shown before touching its fields.
        View change = shown(activity, PhoneChangeFragment.class);
        ((TextInputLayout) change.findViewById(R.id.phone_validator_input_layout)).getEditText().setText(PHONE);
        change.findViewById(R.id.btnNext).performClick();
        View code = shown(activity, PhoneActivationFragment.class);
        // The code the stub sent by SMS to this number.
        String sent = backend.stub.lastSmsCode(PHONE);
        // A code that surely differs from the sent one: "000000", or "111111" when "000000" was
        // sent.
        typeCode(code, "000000".equals(sent) ? "111111" : "000000");
        // Waits until the stub has received two requests ending in "consumerset". The stored
        // telephone is still empty after them, so the wrong code did not save the number.
        LocalBackend.waitFor(() -> backend.stub.received().stream().filter(r -> r.endsWith("consumerset")).count() == 2);
        assertEquals("", backend.stub.consumer("user@example.org").get("consumer_str_telephone"));
        LocalBackend.waitFor(() -> "The activation code is not valid".equals(
                ((TextView) code.findViewById(R.id.phone_error_message)).getText().toString()));
        typeCode(code, sent);

        // The success message is in a dialog window, so the latest shown dialog is searched for
        // the phone_added text.
        LocalBackend.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            ArrayList<View> found = new ArrayList<>();
            if (dialog != null && dialog.isShowing()) {
                dialog.getWindow().getDecorView().findViewsWithText(found, activity.getString(R.string.phone_added),
                        View.FIND_VIEWS_WITH_TEXT);
            }
            return !found.isEmpty();
        });
        assertEquals(PHONE, backend.stub.consumer("user@example.org").get("consumer_str_telephone"));
    }

    /**
     * Waits until the container holds a fragment of the given class whose view is created, then
     * returns that view.
     */
    private static View shown(PhoneChangeActivity activity, Class<? extends Fragment> page) {
        LocalBackend.waitFor(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.container);
            return page.isInstance(f) && f.getView() != null;
        });
        return activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    /**
     * Fills the activation code and presses Next on the given page view.
     */
    private static void typeCode(View page, String code) {
        ((TextInputLayout) page.findViewById(R.id.edActivationCode)).getEditText().setText(code);
        page.findViewById(R.id.btnNext).performClick();
    }
}
