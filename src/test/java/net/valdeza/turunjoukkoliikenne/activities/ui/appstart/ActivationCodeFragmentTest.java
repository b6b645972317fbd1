/*
 * Robolectric tests of the SMS activation-code step that follows registering with a phone number.
 * openActivationCode builds AppStartActivity from the intent RegisterSteps.register returns and
 * waits for the screen tagged activationCode. typeCode fills the code field and presses next.
 * waitForDialog polls until the newest showing dialog contains a given text. The LocalBackend
 * rule's stub holds both the last code sent to PHONE and the consumer record checked afterwards.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import net.payiq.tickets.R;
import net.valdeza.turunjoukkoliikenne.AccountTab;
import net.valdeza.turunjoukkoliikenne.LocalBackend;
import net.valdeza.turunjoukkoliikenne.SignIn;
import net.valdeza.turunjoukkoliikenne.activities.ui.registration.RegisterSteps;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivationCodeFragmentTest {

    private static final String PHONE = "+358401234567";

    @Rule
    public LocalBackend backend = new LocalBackend();


    @Test
    public void typedSmsCodeVerifiesThePhoneAndTheNewUserGoesOnSignedIn() {
        AppStartActivity activity = openActivationCode();
        // The correct code is read back from the stub's record of the last SMS sent to PHONE, so
        // the test does not depend on how codes are generated.
        typeCode(activity, backend.stub.lastSmsCode(PHONE));

        waitForDialog(activity.getString(R.string.sms_verify_ok));
        // The consumer's telephone field holds PHONE only after the check has succeeded.
        assertEquals(PHONE, backend.stub.consumer("new@example.org").get("consumer_str_telephone"));
        AccountTab.answerDialog(DialogInterface.BUTTON_POSITIVE);
        SignIn.waitForMain(activity);
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        AppStartActivity activity = openActivationCode();
        // Picks a code that always differs from the sent one: if the stub sent 000000 the test
        // types 111111, otherwise it types 000000.
        typeCode(activity, "000000".equals(backend.stub.lastSmsCode(PHONE)) ? "111111" : "000000");

        waitForDialog("The activation code is not valid");
        // A refused code leaves the telephone field empty.
        assertEquals("", backend.stub.consumer("new@example.org").get("consumer_str_telephone"));
    }

    private static AppStartActivity openActivationCode() {
        Intent next = RegisterSteps.register("new@example.org", "secret1", PHONE);
        AppStartActivity activity = Robolectric.buildActivity(AppStartActivity.class, next).setup().get();
        SignIn.waitForScreen(activity, "activationCode");
        return activity;
    }

    private static void typeCode(AppStartActivity activity, String code) {
        View screen = SignIn.screen(activity).getView();
        ((TextInputLayout) screen.findViewById(R.id.edActivationCode)).getEditText().setText(code);
        screen.findViewById(R.id.btnNext).performClick();
    }

    private static void waitForDialog(String text) {
        LocalBackend.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Returns false while there is no dialog or the latest one is hidden, so polling goes
            // on instead of failing on a missing window.
            if (dialog == null || !dialog.isShowing()) {
                return false;
            }
            ArrayList<View> found = new ArrayList<>();
            // Searches the whole dialog window for views whose text matches; Android matches this
            // case-insensitively.
            dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
    }
}
