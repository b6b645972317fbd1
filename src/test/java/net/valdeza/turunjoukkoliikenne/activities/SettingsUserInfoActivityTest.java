/*
 * Tests the personal details screen of a signed-in consumer: `open` adds the consumer to the stub
 * and signs in. The same edit icon first switches the screen to editing and then, pressed again,
 * saves. The result is read as the text extra of the message screen that the app starts. Each test
 * checks the stub's stored consumer record: typed fields are saved; an emptied field keeps its
 * stored value while the other fields save; and with the backend unreachable the failure message
 * appears and nothing is stored.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.material.textfield.TextInputLayout;

import net.payiq.tickets.R;
import net.valdeza.turunjoukkoliikenne.AccountTab;
import net.valdeza.turunjoukkoliikenne.LocalBackend;
import net.valdeza.turunjoukkoliikenne.SignIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Viewing and editing the personal details from the account tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsUserInfoActivityTest {

    private static final String EMAIL = "anna@example.org";

    @Rule
    public LocalBackend backend = new LocalBackend();

    /**
     * Adds the consumer on every call, so each test calls it once.
     */
    private SettingsUserInfoActivity open() {
        backend.stub.addConsumer(EMAIL, "secret1");
        return AccountTab.openRow(SignIn.signIn(EMAIL, "secret1"), R.id.settings_manage_user_info, SettingsUserInfoActivity.class);
    }

    /**
     * The id names a TextInputLayout, and the text goes into its inner EditText.
     */
    private static void type(SettingsUserInfoActivity details, int field, String text) {
        ((TextInputLayout) details.findViewById(field)).getEditText().setText(text);
    }

    /** Presses the edit icon to save, and returns the text of the result message the app opens. */
    private static String save(SettingsUserInfoActivity details) {
        // This click is the second press of the edit icon and saves. Callers must have pressed it
        // once before to start editing.
        details.findViewById(R.id.details_edit_icon).performClick();
        // The message screen starts only after the backend answers, so its intent is polled for.
        LocalBackend.waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
        Intent message = shadowOf(details).getNextStartedActivity();
        assertEquals(DisplayMessageActivity.class.getName(), message.getComponent().getClassName());
        // Returns null if the intent has no "displayTxt" extra.
        return message.getStringExtra("displayTxt");
    }

    @Test
    public void editedDetailsAreSavedToTheBackend() {
        SettingsUserInfoActivity details = open();
        assertEquals(EMAIL, ((android.widget.TextView) details.findViewById(R.id.settings_user_login_edit)).getText().toString());
        details.findViewById(R.id.details_edit_icon).performClick();
        type(details, R.id.settings_first_name_edit, "Anna");
        type(details, R.id.settings_last_name_edit, "Virtanen");
        type(details, R.id.settings_city_edit, "Turku");
        assertEquals(details.getString(R.string.op_status_ok), save(details));
        assertEquals("Anna", backend.stub.consumer(EMAIL).get("firstname"));
        assertEquals("Virtanen", backend.stub.consumer(EMAIL).get("lastname"));
        assertEquals("Turku", backend.stub.consumer(EMAIL).get("city"));
    }

    @Test
    public void anEmptiedFieldIsRefusedAndNotSent() {
        SettingsUserInfoActivity details = open();
        details.findViewById(R.id.details_edit_icon).performClick();
        type(details, R.id.settings_first_name_edit, "Anna");
        // This first save stores "Anna", so there is a value for the emptied field to keep.
        save(details);
        details.findViewById(R.id.details_edit_icon).performClick();
        type(details, R.id.settings_first_name_edit, "");
        type(details, R.id.settings_city_edit, "Turku");
        // The error is shown as soon as the field is emptied, before any save.
        assertNotNull(((TextInputLayout) details.findViewById(R.id.settings_first_name_edit)).getError());
        save(details);
        // The first name stays "Anna" while the city is saved: the emptied field is left out and
        // the rest is still sent.
        assertEquals("Anna", backend.stub.consumer(EMAIL).get("firstname"));
        assertEquals("Turku", backend.stub.consumer(EMAIL).get("city"));
    }

    @Test
    public void aFailedSaveIsReported() {
        SettingsUserInfoActivity details = open();
        details.findViewById(R.id.details_edit_icon).performClick();
        type(details, R.id.settings_first_name_edit, "Anna");
        // The stub is made unreachable only for this save and is made reachable again before its
        // record is read.
        backend.stub.setReachable(false);
        assertEquals(details.getString(R.string.op_status_fail), save(details));
        backend.stub.setReachable(true);
        // A new consumer's first name in the stub is "", and it stays so because the failed save
        // stored nothing.
        assertEquals("", backend.stub.consumer(EMAIL).get("firstname"));
    }
}
