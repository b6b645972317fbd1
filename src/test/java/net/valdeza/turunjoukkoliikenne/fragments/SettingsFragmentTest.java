/*
 * Robolectric tests of the main screen's account tab, for a registered consumer seeded in the
 * LocalBackend stub and for an anonymous start. Rows are checked through shown(), and each action
 * is driven through its view, with its effect read back from the stub's consumer record and from
 * the app. A language change goes through a confirmation dialog: the positive answer stores the
 * language on the consumer and restarts the app through AppStartActivity, while the negative
 * answer leaves the spinner, the stub and the activity stack as they were.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import api.PaymentManager;

import net.payiq.tickets.R;
import net.valdeza.turunjoukkoliikenne.AccountTab;
import net.valdeza.turunjoukkoliikenne.LocalBackend;
import net.valdeza.turunjoukkoliikenne.SignIn;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.valdeza.turunjoukkoliikenne.utils.LocaleHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account tab of the main screen: what it lists, changing the user, language and receipts. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private static final String EMAIL = "anna@example.org";

    @Rule
    public LocalBackend backend = new LocalBackend();

    private MainActivity signIn() {
        backend.stub.addConsumer(EMAIL, "secret1");
        return SignIn.signIn(EMAIL, "secret1");
    }

    /**
     * A row counts as shown only if it exists in the inflated page and is VISIBLE; the null check
     * lets a layout without that row answer false instead of throwing.
     */
    private static boolean shown(View page, int row) {
        return page.findViewById(row) != null && page.findViewById(row).getVisibility() == View.VISIBLE;
    }

    @Test
    public void registeredUserSeesTheAccountPageAndCanChangeUser() {
        MainActivity main = signIn();
        View page = AccountTab.open(main);
        assertTrue(shown(page, R.id.settings_manage_user_info));
        assertTrue(shown(page, R.id.settings_change_password_button));
        assertTrue(shown(page, R.id.settings_feedback_button));
        assertTrue(shown(page, R.id.settings_send_receipt_button));
        assertTrue(shown(page, R.id.settings_manage_travelcards_button));
        // The add-e-mail row appears for the anonymous consumer in the next test, but not for a
        // registered one.
        assertFalse(shown(page, R.id.settings_add_email));
        page.findViewById(R.id.settings_change_user).performClick();
        // Changing the user leaves the main screen for AppStartActivity, which must reach its
        // login selection screen.
        SignIn.waitForScreen(AccountTab.next(main, AppStartActivity.class), "loginSelect");
    }

    @Test
    public void anonymousUserSeesItsOwnAccountPageAndChangesItsLanguage() {
        MainActivity main = AccountTab.startAnonymous();
        View page = AccountTab.open(main);
        assertTrue(shown(page, R.id.settings_add_email));
        assertTrue(shown(page, R.id.consumer_number));
        // The anonymous account shows its consumer number, and that number must not be empty.
        assertFalse(((TextView) page.findViewById(R.id.consumer_number)).getText().toString().isEmpty());
        assertFalse(shown(page, R.id.settings_manage_user_info));
        assertFalse(shown(page, R.id.settings_send_receipt_button));

        // the account has the app's language: picking svenska asks, then the backend and the app take it
        ((Spinner) page.findViewById(R.id.settings_language_spinner)).setSelection(2);
        AccountTab.answerDialog(DialogInterface.BUTTON_POSITIVE);
        MainActivity again = SignIn.waitForMain(AccountTab.next(main, AppStartActivity.class));
        // The anonymous consumer has no e-mail to look it up by, so the stub is queried with the
        // login that the app's PaymentManager holds.
        assertEquals("sv", backend.stub.consumer(PaymentManager.getInstance().getLogin()).get("language"));
        assertEquals("sv", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void changedLanguageIsStoredAndTheAppRestartsInIt() {
        MainActivity main = signIn();
        Spinner spinner = AccountTab.open(main).findViewById(R.id.settings_language_spinner);
        // The registered consumer starts in Finnish, which the spinner shows as suomi.
        assertEquals("suomi", spinner.getSelectedItem());
        spinner.setSelection(2);
        assertEquals("svenska", spinner.getSelectedItem());
        AccountTab.answerDialog(DialogInterface.BUTTON_POSITIVE);
        AppStartActivity restart = AccountTab.next(main, AppStartActivity.class);
        assertEquals("sv", backend.stub.consumer(EMAIL).get("language"));
        // The app also keeps the new language through LocaleHelper before the restarted main
        // screen appears.
        assertEquals("sv", LocaleHelper.getLanguage());
        MainActivity again = SignIn.waitForMain(restart);
        assertEquals("sv", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void cancelledLanguageChangeKeepsTheLanguage() {
        MainActivity main = signIn();
        Spinner spinner = AccountTab.open(main).findViewById(R.id.settings_language_spinner);
        spinner.setSelection(2);
        AccountTab.answerDialog(DialogInterface.BUTTON_NEGATIVE);
        // After the negative answer the spinner goes back to suomi; waiting for that gives the
        // reset time to happen before the checks.
        LocalBackend.waitFor(() -> "suomi".equals(spinner.getSelectedItem()));
        // No consumerset request was sent at all, and the consumer keeps fi.
        assertFalse(backend.stub.received().contains("consumerset:consumerset"));
        assertEquals("fi", backend.stub.consumer(EMAIL).get("language"));
        // No activity was started, so the app did not restart.
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    @Test
    public void receiptsByEmailAreSwitchedOnTheConsumer() {
        View page = AccountTab.open(signIn());
        SwitchCompat receipts = page.findViewById(R.id.settings_send_receipt_switch);
        // Receipts are off for a new consumer; a tap on the row, not on the switch, turns them on,
        // and the switch shows it once the stub has stored receipt as true.
        assertFalse(receipts.isChecked());
        page.findViewById(R.id.settings_send_receipt_button).performClick();
        LocalBackend.waitFor(() -> Boolean.TRUE.equals(backend.stub.consumer(EMAIL).get("receipt")));
        assertTrue(receipts.isChecked());
    }
}
