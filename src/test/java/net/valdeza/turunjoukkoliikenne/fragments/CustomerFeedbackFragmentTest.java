/*
 * Robolectric tests open the feedback screen from the account tab's feedback row and check,
 * through the LocalBackend rule's stub, what the backend receives. Each test seeds the stub first
 * (a consumer, and in one test two feedback items), then signs in and opens the row, so the screen
 * is built from what the stub holds at that moment. What a click sends is not in the stub at once,
 * so each check on the stub comes after LocalBackend.waitFor has polled for the expected change.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.material.tabs.TabLayout;

import java.time.Duration;
import java.util.Map;

import net.payiq.tickets.R;
import net.valdeza.turunjoukkoliikenne.AccountTab;
import net.valdeza.turunjoukkoliikenne.LocalBackend;
import net.valdeza.turunjoukkoliikenne.SignIn;
import net.valdeza.turunjoukkoliikenne.activities.CustomerFeedbackActivity;
import net.valdeza.turunjoukkoliikenne.activities.CustomerMultiFeedbackActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sending feedback from the account tab's feedback row, in a category the shop offers. */
@RunWith(RobolectricTestRunner.class)
public class CustomerFeedbackFragmentTest {

    private static final String EMAIL = "anna@example.org";

    @Rule
    public LocalBackend backend = new LocalBackend();

    /**
     * Adds the consumer to the stub before signing in, then opens the feedback row and expects the
     * single-form screen; a test that needs other feedback items must seed them before signing in,
     * as webFormIsTheSecondTab does inline.
     */
    private CustomerFeedbackActivity open() {
        backend.stub.addConsumer(EMAIL, "secret1");
        return AccountTab.openRow(SignIn.signIn(EMAIL, "secret1"), R.id.settings_feedback_button, CustomerFeedbackActivity.class);
    }

    @Test
    public void complaintReachesTheBackendWithItsCategory() {
        CustomerFeedbackActivity feedback = open();
        Spinner categories = feedback.findViewById(R.id.category_spinner);
        assertEquals(View.VISIBLE, categories.getVisibility());
        // Position 1 holds the shown label "Complaint", while the request carries the lower-case
        // category "complaint", as checked below.
        assertEquals("Complaint", categories.getItemAtPosition(1));
        categories.setSelection(1);
        // the spinner tells its listener on the next layout pass
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((EditText) feedback.findViewById(R.id.feedback)).setText("The bus was late");
        feedback.findViewById(R.id.buttonOk).performClick();
        LocalBackend.waitFor(() -> backend.stub.disputes().size() == 1);
        Map<String, Object> dispute = backend.stub.disputes().get(0);
        assertEquals("The bus was late", dispute.get("text"));
        assertEquals("complaint", dispute.get("category"));
        // The dispute is tied to the consumer by the stub's consumer id, not by the e-mail
        // address.
        assertEquals(backend.stub.consumer(EMAIL).get("id"), dispute.get("consumer"));
        // A confirmation dialog follows the send, and the activity finishes only after its
        // positive button.
        AccountTab.answerDialog(DialogInterface.BUTTON_POSITIVE);
        LocalBackend.waitFor(feedback::isFinishing);
    }

    /** A shop with a form and a web form: the feedback row opens both as tabs. */
    @Test
    public void webFormIsTheSecondTab() {
        // A form item with a per-language description map and a web-form item whose URL holds the
        // [user] placeholder; with these two items the row opens the tabbed screen instead of the
        // single form.
        backend.stub.addFeedbackItem(Map.of("category", "feedback", "description", Map.of("en", "Tell us")));
        backend.stub.addFeedbackItem(Map.of("url", backend.stub.baseUrl() + "/feedback?user=[user]", "description", "Web form"));
        backend.stub.addConsumer(EMAIL, "secret1");
        CustomerMultiFeedbackActivity feedback = AccountTab.openRow(SignIn.signIn(EMAIL, "secret1"),
                R.id.settings_feedback_button, CustomerMultiFeedbackActivity.class);

        TabLayout tabs = feedback.findViewById(R.id.pageTabs);
        assertEquals("Tell us", tabs.getTabAt(0).getText().toString());
        assertEquals("Web form", tabs.getTabAt(1).getText().toString());
        // The second fragment is the web-form page, so its WebView is looked up in that fragment's
        // own view.
        WebView page = feedback.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.webView);
        // The placeholder is replaced by the URL-encoded e-mail, so the @ of the address arrives
        // as %40.
        assertEquals(backend.stub.baseUrl() + "/feedback?user=anna%40example.org", shadowOf(page).getLastLoadedUrl());

        ((EditText) feedback.findViewById(R.id.feedback)).setText("Nice drivers");
        feedback.findViewById(R.id.buttonOk).performClick();
        LocalBackend.waitFor(() -> backend.stub.disputes().size() == 1);
        assertEquals("Nice drivers", backend.stub.disputes().get(0).get("text"));
    }

    @Test
    public void emptyFeedbackIsRefused() {
        CustomerFeedbackActivity feedback = open();
        feedback.findViewById(R.id.buttonOk).performClick();
        LocalBackend.waitFor(() -> true);
        assertTrue(backend.stub.disputes().isEmpty());
        // The request log is checked as well as the stored disputes, so empty text must not reach
        // the backend at all, and the screen must stay open.
        assertFalse(backend.stub.received().contains("consumerdispute:consumerdispute"));
        assertFalse(feedback.isFinishing());
    }
}
