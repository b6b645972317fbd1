/*
 * Follows one past purchase through the screens that start from it: signing in with a single
 * ticket opens the main screen, and each later screen is built with Robolectric from the intent
 * that the screen before it started. The `started` helper removes that intent from the starting
 * activity's queue, so screens started from the same activity must be taken in the order they were
 * started. The local backend rule's stub supplies the ticket and records the requests and disputes
 * that the assertions read.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Instant;
import java.time.ZoneId;

import net.payiq.tickets.R;
import net.valdeza.turunjoukkoliikenne.LocalBackend;
import net.valdeza.turunjoukkoliikenne.TicketScreens;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.consumer_webview.ConsumerGetFileWebViewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A past purchase from the ticket list: buy it again, open its receipt, give feedback on it. */
@RunWith(RobolectricTestRunner.class)
public class RePurchaseActivityTest {

    @Rule
    public LocalBackend backend = new LocalBackend();

    /**
     * Waits until the given activity has started some screen, then removes that intent from its
     * shadow queue and checks the target class by name. Because the intent is removed, each click
     * that starts a screen needs its own call.
     */
    private static Intent started(android.app.Activity from, Class<?> screen) {
        // Peeking leaves the intent queued, so the next line can still take it.
        TicketScreens.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void pastPurchaseShowsItsReceiptTakesFeedbackAndIsBoughtAgain() {
        MainActivity main = TicketScreens.signInWithTickets(backend.stub, "single-adult");
        TicketScreens.tap(main, "Buy again");
        RePurchaseActivity purchase = Robolectric.buildActivity(RePurchaseActivity.class,
                started(main, RePurchaseActivity.class)).setup().get();
        // the validity is a length of time; valid to is the ticket's end, not a date of 1970
        assertEquals("1 h 30 min", ((TextView) purchase.findViewById(R.id.validityText)).getText().toString());
        // The end time comes from the stub's first ticket for the test address. Only its year, in
        // the system zone, is compared, so the assertion does not depend on how the screen formats
        // the date.
        long end = ((Number) backend.stub.tickets(TicketScreens.EMAIL).get(0).get("endTime")).longValue();
        String year = String.valueOf(Instant.ofEpochMilli(end).atZone(ZoneId.systemDefault()).getYear());
        assertTrue(((TextView) purchase.findViewById(R.id.validToText)).getText().toString().contains(year));

        purchase.findViewById(R.id.open_receipt_button).performClick();
        ConsumerGetFileWebViewActivity receipt = Robolectric.buildActivity(ConsumerGetFileWebViewActivity.class,
                started(purchase, ConsumerGetFileWebViewActivity.class)).setup().get();
        // The web view gets its page later than the screen is set up, and `html` returns "" until
        // then, so the content is polled rather than asserted at once.
        TicketScreens.waitFor(() -> html(receipt).contains("RECEIPT rc-"));
        assertTrue(html(receipt).contains("Single ticket, adult"));

        purchase.findViewById(R.id.feedback_button).performClick();
        CustomerFeedbackActivity feedback = Robolectric.buildActivity(CustomerFeedbackActivity.class,
                started(purchase, CustomerFeedbackActivity.class)).setup().get();
        ((EditText) feedback.findViewById(R.id.feedback)).setText("The ticket was not accepted on bus 12");
        feedback.findViewById(R.id.buttonOk).performClick();
        // A dispute is recorded only once the backend receives the feedback, so reading the list
        // before that would find it empty.
        TicketScreens.waitFor(() -> !backend.stub.disputes().isEmpty());
        assertEquals("The ticket was not accepted on bus 12", backend.stub.disputes().get(0).get("text"));
        // The dispute carries the id of the first ticket, which ties the feedback to the purchase
        // it was sent from.
        assertEquals(backend.stub.tickets(TicketScreens.EMAIL).get(0).get("id"), backend.stub.disputes().get(0).get("id"));

        purchase.findViewById(R.id.repurchase_button).performClick();
        Intent checkout = started(purchase, PurchaseActivity.class);
        assertTrue(checkout.hasExtra("PURCHASEOBJECT"));
        assertTrue(backend.stub.received().contains("consumershopproduct:consumershopproduct"));
    }

    /** The page the file screen's web view shows. */
    private static String html(ConsumerGetFileWebViewActivity screen) {
        // An empty string when no web view is found keeps `waitFor` polling instead of failing on
        // null.
        android.webkit.WebView web = findWeb(screen.getWindow().getDecorView());
        if (web == null) {
            return "";
        }
        org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL data = shadowOf(web).getLastLoadDataWithBaseURL();
        String text = data != null ? data.data : "";
        // Both load calls are checked, so the text matches whichever one the screen used. With
        // only `loadData` used, the result is "" followed by its data.
        if (shadowOf(web).getLastLoadData() != null) {
            text += shadowOf(web).getLastLoadData().data;
        }
        return text;
    }

    /**
     * Depth-first search that returns the first WebView in child order, or null when the tree has
     * none.
     */
    private static android.webkit.WebView findWeb(android.view.View v) {
        if (v instanceof android.webkit.WebView) {
            return (android.webkit.WebView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.webkit.WebView w = findWeb(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
