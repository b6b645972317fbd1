/*
 * Tests the add-e-mail screen, which is opened from the account tab of a user who started without
 * registering. The first test sends a valid address, confirms the dialog and waits for the save.
 * It then restarts the app process, starts without registering again, and checks that the same
 * consumer number and the saved address come back. The second test sends an address without "@"
 * and checks that the field shows an error, that no new dialog opens and that no save request
 * reaches the backend.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import java.util.Collections;

import net.payiq.tickets.R;
import net.valdeza.turunjoukkoliikenne.AccountTab;
import net.valdeza.turunjoukkoliikenne.AppProcess;
import net.valdeza.turunjoukkoliikenne.LocalBackend;
import net.valdeza.turunjoukkoliikenne.SignIn;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.valdeza.turunjoukkoliikenne.utils.LocaleHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Adding an e-mail address to the anonymous user's account from the account tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAddVirtuEmailActivityTest {

    @Rule
    public LocalBackend backend = new LocalBackend();

    /** Types the address and presses the Send button. */
    private static void send(SettingsAddVirtuEmailActivity screen, String email) {
        ((TextInputLayout) screen.findViewById(R.id.settings_add_virtu_email)).getEditText().setText(email);
        // The Send button is found by its label among the children of the receipt button's parent,
        // not by id. Every button with that label is clicked, and none is clicked if no label
        // matches.
        ViewGroup form = (ViewGroup) screen.findViewById(R.id.settings_send_receipt_button).getParent();
        for (int i = 0; i < form.getChildCount(); i++) {
            View child = form.getChildAt(i);
            if (child instanceof Button && screen.getString(R.string.label_send).contentEquals(((Button) child).getText())) {
                child.performClick();
            }
        }
    }

    private static String field(SettingsAddVirtuEmailActivity screen) {
        return ((TextInputLayout) screen.findViewById(R.id.settings_add_virtu_email)).getEditText().getText().toString();
    }

    private static String consumerNumber(MainActivity main) {
        return ((TextView) AccountTab.open(main).findViewById(R.id.consumer_number)).getText().toString();
    }

    @Test
    public void anAddedEmailIsKeptAndTheNextStartWithoutRegisteringFindsTheSameAccount() {
        MainActivity main = AccountTab.startAnonymous();
        // The number is read before any change so that it can be compared after the restart.
        String number = consumerNumber(main);
        SettingsAddVirtuEmailActivity screen = AccountTab.openRow(main, R.id.settings_add_email, SettingsAddVirtuEmailActivity.class);
        assertEquals("", field(screen));
        // The language is captured before sending, so the later check shows that the reload after
        // the save keeps it.
        String language = LocaleHelper.getLanguage();
        send(screen, "anna@example.org");
        // Sending opens a confirmation dialog, and the positive button accepts it.
        AccountTab.answerDialog(DialogInterface.BUTTON_POSITIVE);
        // The receipt switch becoming enabled is what the test waits on to know the save has
        // completed.
        LocalBackend.waitFor(() -> screen.findViewById(R.id.settings_send_receipt_switch).isEnabled());
        // the main screen reloads the user, and the app keeps its language
        assertEquals(language, LocaleHelper.getLanguage());

        // After the restart, the start screen is driven to its login choice, and starting without
        // registering again must find the same account.
        AppProcess.restart();
        AppStartActivity again = SignIn.launchUntil("loginSelect");
        again.findViewById(R.id.purchaseWithoutRegButton).performClick();
        MainActivity next = SignIn.waitForMain(again);
        assertEquals(number, consumerNumber(next));
        assertEquals("anna@example.org", field(AccountTab.openRow(next, R.id.settings_add_email, SettingsAddVirtuEmailActivity.class)));
    }

    @Test
    public void anInvalidEmailIsRefused() {
        MainActivity main = AccountTab.startAnonymous();
        SettingsAddVirtuEmailActivity screen = AccountTab.openRow(main, R.id.settings_add_email, SettingsAddVirtuEmailActivity.class);
        // the main screen may still reload the user in the background: only a save counts
        int saves = Collections.frequency(backend.stub.received(), "consumerset:consumerset");
        // The dialog shown before sending is kept so that `assertSame` can prove the invalid
        // address opened no new one.
        Dialog shown = ShadowDialog.getLatestDialog();
        send(screen, "anna.example.org");
        assertNotNull(((TextInputLayout) screen.findViewById(R.id.settings_add_virtu_email)).getError());
        assertSame(shown, ShadowDialog.getLatestDialog());
        // `frequency` counts every save request received, so a save sent for the invalid address
        // would raise the count by one.
        assertEquals(saves, Collections.frequency(backend.stub.received(), "consumerset:consumerset"));
    }
}
