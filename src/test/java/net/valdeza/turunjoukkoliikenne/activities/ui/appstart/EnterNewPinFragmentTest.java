/*
 * Drives the new-PIN page opened by SignIn.openNewPinPage. It dismisses the explanatory dialog and
 * checks that the ok button is enabled only for a PIN of four digits. After submitting, it
 * verifies through PaymentManager.checkAppPin that the stored PIN is the one typed.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import api.PaymentManager;

import net.payiq.tickets.R;
import net.valdeza.turunjoukkoliikenne.LocalBackend;
import net.valdeza.turunjoukkoliikenne.SignIn;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Creating the app PIN after the first login. */
@RunWith(RobolectricTestRunner.class)
public class EnterNewPinFragmentTest {

    @Rule
    public LocalBackend backend = new LocalBackend();

    @Test
    public void pinOfFourDigitsIsStoredAndOpensTheApp() {
        AppStartActivity activity = SignIn.openNewPinPage();
        // the page first explains the PIN
        DialogFragment hint = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogUtils");
        ((AlertDialog) hint.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // this device offers no fingerprint sensor
        assertEquals(View.GONE, activity.findViewById(R.id.switchUseFingerprintSensor).getVisibility());

        EditText pin = activity.findViewById(R.id.newPinArea);
        View ok = activity.findViewById(R.id.new_pin_ok_btn);
        pin.setText("123");
        // Three digits keep the ok button disabled and four enable it, so the limit sits exactly
        // at four.
        assertFalse(ok.isEnabled());
        pin.setText("1234");
        assertTrue(ok.isEnabled());
        ok.performClick();

        // MainActivity appears only after the PIN is submitted, and it must not be finishing.
        MainActivity main = SignIn.waitForMain(activity);
        assertFalse(main.isFinishing());
        // checkAppPin gives 0 for a match; the second check proves that a different PIN does not
        // also give 0.
        assertEquals(0, PaymentManager.getInstance().checkAppPin("1234"));
        assertNotEquals(0, PaymentManager.getInstance().checkAppPin("9999"));
    }
}
