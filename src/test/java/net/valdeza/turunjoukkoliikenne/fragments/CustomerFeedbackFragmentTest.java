package net.valdeza.turunjoukkoliikenne.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;

import java.util.Map;

import net.payiq.tickets.R;
import net.valdeza.turunjoukkoliikenne.AccountTab;
import net.valdeza.turunjoukkoliikenne.LocalBackend;
import net.valdeza.turunjoukkoliikenne.SignIn;
import net.valdeza.turunjoukkoliikenne.activities.CustomerFeedbackActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sending feedback from the account tab's feedback row. */
@RunWith(RobolectricTestRunner.class)
public class CustomerFeedbackFragmentTest {

    private static final String EMAIL = "anna@example.org";

    @Rule
    public LocalBackend backend = new LocalBackend();

    private CustomerFeedbackActivity open() {
        backend.stub.addConsumer(EMAIL, "secret1");
        return AccountTab.openRow(SignIn.signIn(EMAIL, "secret1"), R.id.settings_feedback_button, CustomerFeedbackActivity.class);
    }

    @Test
    public void feedbackReachesTheBackend() {
        CustomerFeedbackActivity feedback = open();
        ((EditText) feedback.findViewById(R.id.feedback)).setText("The bus was late");
        feedback.findViewById(R.id.buttonOk).performClick();
        LocalBackend.waitFor(() -> backend.stub.disputes().size() == 1);
        Map<String, Object> dispute = backend.stub.disputes().get(0);
        assertEquals("The bus was late", dispute.get("text"));
        assertEquals(backend.stub.consumer(EMAIL).get("id"), dispute.get("consumer"));
        AccountTab.answerDialog(DialogInterface.BUTTON_POSITIVE);
        LocalBackend.waitFor(feedback::isFinishing);
    }

    @Test
    public void emptyFeedbackIsRefused() {
        CustomerFeedbackActivity feedback = open();
        feedback.findViewById(R.id.buttonOk).performClick();
        LocalBackend.waitFor(() -> true);
        assertTrue(backend.stub.disputes().isEmpty());
        assertFalse(backend.stub.received().contains("consumerdispute:consumerdispute"));
        assertFalse(feedback.isFinishing());
    }
}
