/*
 * Robolectric tests of the registration pages against the stub server that the LocalBackend rule
 * runs. Each test drives the pages with RegisterSteps. It then checks what the stub recorded, such
 * as the stored consumer and the SMS codes it sent. It also checks what the activity showed: the
 * intent it started, a dialog, or the errors on the fields.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.textfield.TextInputLayout;

import java.util.Map;

import net.payiq.tickets.R;
import net.valdeza.turunjoukkoliikenne.LocalBackend;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets a fresh rule; its
     * stub is used both to seed data and to read it back.
     */
    @Rule
    public LocalBackend backend = new LocalBackend();


    @Test
    public void registersNewConsumerAndAsksForTheSmsCode() {
        // register opens the first region, fills both pages and waits until the activity starts
        // another one; the result is that started intent.
        Intent next = RegisterSteps.register("new@example.org", "secret1", "+358401234567");

        Map<String, Object> consumer = backend.stub.consumer("new@example.org");
        assertNotNull(consumer);
        assertEquals("+358401234567", consumer.get("telephone"));
        // A code recorded for the typed number shows that the flow reached the SMS step.
        assertNotNull(backend.stub.lastSmsCode("+358401234567"));
        assertEquals(AppStartActivity.class.getName(), next.getComponent().getClassName());
        // The default of 0 makes a missing extra fail the check instead of passing by chance.
        assertEquals(11, next.getIntExtra("appStartActivityNextStage", 0));
        assertTrue(next.getBooleanExtra("validateActivationCode", false));
    }

    @Test
    public void emailInUseShowsTheConsumerExistsDialog() {
        // Seeding the address first makes the registration run into an existing account, whatever
        // password is typed.
        backend.stub.addConsumer("taken@example.org", "secret1");
        RegistrationActivity activity = RegisterSteps.open();
        RegisterSteps.typeEmail(activity, "taken@example.org", "other1");
        RegisterSteps.typePhoneAndSend(activity, "+358401234568");

        // getLatestDialog is null until some dialog has been made, so it is checked before
        // isShowing.
        LocalBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's toString is the failure message, so a failing run shows which dialog
        // appeared.
        assertTrue(dialog.toString(), shows(dialog, activity.getString(R.string.registration_dlg_consumer_exist_message)));
        // No code for the second number means the flow stopped before sending the SMS.
        assertNull(backend.stub.lastSmsCode("+358401234568"));
    }

    @Test
    public void invalidEmailAndEmptyPasswordAreRefused() {
        RegistrationActivity activity = RegisterSteps.open(1);
        // Sweden, second in the region list: the phone page starts with its country code
        View phone = RegisterSteps.page(activity, "fragmentPhoneNumber");
        assertEquals("+46", ((TextInputLayout) phone.findViewById(R.id.edRegistrationPhone)).getEditText().getText().toString());
        RegisterSteps.typeEmail(activity, "not-an-address", "");

        View page = RegisterSteps.page(activity, "fragmentRegisterLogin");
        assertEquals(activity.getString(R.string.text_validator_invalid_email),
                String.valueOf(((TextInputLayout) page.findViewById(R.id.edRegistrationEmail)).getError()));
        assertEquals(activity.getString(R.string.text_validator_field_empty),
                String.valueOf(((TextInputLayout) page.findViewById(R.id.edRegistrationPassword)).getError()));
        // The pager staying on item 0 shows that Next did not move past the e-mail page.
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
    }

    /**
     * Android's findViewsWithText matches views whose text contains the string, ignoring case, so
     * a partial match also counts.
     */
    static boolean shows(Dialog dialog, String text) {
        View root = dialog.getWindow().getDecorView();
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }
}
