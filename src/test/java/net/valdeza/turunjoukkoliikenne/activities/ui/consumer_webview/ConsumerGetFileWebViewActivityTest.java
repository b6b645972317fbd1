/*
 * Signs in with the stub's event-pass ticket and activates it. It then opens the ticket from its
 * row and builds ConsumerGetFileWebViewActivity by hand from the recorded intent. The html and
 * find helpers walk the activity's view tree to the WebView and read the HTML last passed to it
 * through the Robolectric shadow, polling until the ticket code appears.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.consumer_webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import net.valdeza.turunjoukkoliikenne.LocalBackend;
import net.valdeza.turunjoukkoliikenne.TicketScreens;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A ticket shown as an HTML page (content type x-consumergetfile) once it is valid. */
@RunWith(RobolectricTestRunner.class)
public class ConsumerGetFileWebViewActivityTest {

    @Rule
    public LocalBackend backend = new LocalBackend();

    @Test
    public void validHtmlTicketOpensItsPage() {
        MainActivity main = TicketScreens.signInWithTickets(backend.stub, "event-pass");
        TicketScreens.tap(main, "Activate");
        // Confirms activation; the open row appears only once the ticket is valid, so the test
        // waits for it.
        TicketScreens.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        TicketScreens.waitFor(() -> TicketScreens.row(main, "Open the ticket") != null);

        TicketScreens.tap(main, "Open the ticket");
        // The tap only records the intent under Robolectric, so the activity is then built from
        // that intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ConsumerGetFileWebViewActivity.class.getName(), intent.getComponent().getClassName());
        ConsumerGetFileWebViewActivity page = Robolectric.buildActivity(ConsumerGetFileWebViewActivity.class, intent).setup().get();

        // The code comes from the stub's first ticket for the signed-in e-mail, and the page must
        // show exactly that code.
        String code = (String) backend.stub.tickets(TicketScreens.EMAIL).get(0).get("code");
        TicketScreens.waitFor(() -> html(page).contains("Ticket " + code));
        assertTrue(html(page).contains("Event pass"));
    }

    private static String html(ConsumerGetFileWebViewActivity page) {
        WebView web = find(page.getWindow().getDecorView());
        // Returns an empty string until a web view holding HTML data exists, so the polling check
        // sees false instead of failing on null.
        if (web == null || shadowOf(web).getLastLoadDataWithBaseURL() == null) {
            return "";
        }
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Depth-first walk of the view tree that returns the first WebView it meets, or null if the
     * tree has none.
     */
    private static WebView find(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = find(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
