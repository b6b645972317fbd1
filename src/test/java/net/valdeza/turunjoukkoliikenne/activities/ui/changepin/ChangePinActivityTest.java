/*
 * Tests ChangePinActivity's step fragments, each located by tag through shown, which waits until
 * both the fragment and its view exist. A registered consumer first confirms the password. An
 * anonymous consumer, opened from the account tab, confirms the old PIN, while a warning counts
 * wrong tries and a lock-out follows the third. The successful paths end in typeNewPin and a
 * PaymentManager.checkAppPin check.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.changepin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;

import api.PaymentManager;

import net.payiq.tickets.R;
import net.valdeza.turunjoukkoliikenne.AccountTab;
import net.valdeza.turunjoukkoliikenne.LocalBackend;
import net.valdeza.turunjoukkoliikenne.SignIn;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChangePinActivityTest {

    @Rule
    public LocalBackend backend = new LocalBackend();


    @Test
    public void registeredConsumerGivesThePasswordThenANewPin() {
        backend.stub.addConsumer("user@example.org", "secret1");
        SignIn.signIn("user@example.org", "secret1");
        // A known PIN is stored and enabled first, so there is an existing PIN for the activity to
        // replace.
        PaymentManager.getInstance().setPin("4821");
        PaymentManager.getInstance().setPinEnabled(true);
        ChangePinActivity activity = Robolectric.buildActivity(ChangePinActivity.class).setup().get();

        // For this registered consumer the first step asks for the password, not the old PIN.
        Fragment password = shown(activity, "EnterPasswordFragment");
        ((TextInputLayout) password.getView().findViewById(R.id.passwordInput)).getEditText().setText("secret1");
        password.getView().findViewById(R.id.nextButton).performClick();
        typeNewPin(activity, "1357");

        // The activity finishes after the new PIN is saved, and checkAppPin then gives 0 for it.
        assertTrue(activity.isFinishing());
        assertEquals(0, PaymentManager.getInstance().checkAppPin("1357"));
    }

    @Test
    public void wrongOldPinCountsTheAttempts() {
        MainActivity main = AccountTab.startAnonymous();
        ChangePinActivity activity = AccountTab.openRow(main, R.id.settings_change_pin_button, ChangePinActivity.class);
        View page = shown(activity, "EnterOldPinFragment").getView();
        TextView warning = page.findViewById(R.id.txtWarning);

        ((EditText) page.findViewById(R.id.pinEdit)).setText("9999");
        // Setting the text alone checks the PIN, with no button press; the {attempt} placeholder
        // shows the count, 1 after the first wrong PIN.
        assertEquals(activity.getString(R.string.dlg_pin_invalid_message).replace("{attempt}", "1"), warning.getText().toString());
        ((EditText) page.findViewById(R.id.pinEdit)).setText("9998");
        // The second wrong PIN raises the count in the same message to 2.
        assertEquals(activity.getString(R.string.dlg_pin_invalid_message).replace("{attempt}", "2"), warning.getText().toString());
        ((EditText) page.findViewById(R.id.pinEdit)).setText("1234");
        // A correct old PIN after two wrong tries still opens the new-PIN step.
        typeNewPin(activity, "1357");
        assertEquals(0, PaymentManager.getInstance().checkAppPin("1357"));
    }

    /** Three wrong PINs log an anonymous user out; using the app without registering then works again. */
    @Test
    public void lockedOutAnonymousUserUsesTheAppWithoutRegisteringAgain() {
        MainActivity main = AccountTab.startAnonymous();
        // The anonymous login name is kept so the test can later show the same account is used
        // again.
        String login = PaymentManager.getInstance().getLoginName();
        ChangePinActivity activity = AccountTab.openRow(main, R.id.settings_change_pin_button, ChangePinActivity.class);
        View page = shown(activity, "EnterOldPinFragment").getView();
        // Each setText is one attempt, so three wrong PINs in a row reach the lock-out.
        for (String wrong : new String[] {"9999", "9998", "9997"}) {
            ((EditText) page.findViewById(R.id.pinEdit)).setText(wrong);
        }
        // Accepting the lock-out dialog leads to AppStartActivity, which must arrive at the
        // sign-in choice.
        AccountTab.answerDialog(DialogInterface.BUTTON_POSITIVE);
        AppStartActivity start = AccountTab.next(activity, AppStartActivity.class);
        SignIn.waitForScreen(start, "loginSelect");

        start.findViewById(R.id.purchaseWithoutRegButton).performClick();
        SignIn.waitForMain(start);
        // The login name is the same as before, so using the app without registering reused the
        // earlier anonymous account.
        assertEquals(login, PaymentManager.getInstance().getLoginName());
    }

    private static Fragment shown(ChangePinActivity activity, String tag) {
        // Also requires the view, because a fragment can be found by its tag before its view has
        // been created.
        LocalBackend.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && activity.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Fills the new-PIN field on the SetNewPinFragment step and presses its ok button.
     */
    private static void typeNewPin(ChangePinActivity activity, String newPin) {
        Fragment page = shown(activity, "SetNewPinFragment");
        ((EditText) page.getView().findViewById(R.id.newPinArea)).setText(newPin);
        page.getView().findViewById(R.id.new_pin_ok_btn).performClick();
    }
}
