/*
 * Tests redeeming a ticket code that another user shared. Each test seeds a giver account in the
 * stub with a paid ticket, reads that ticket's share code, and signs the recipient in through
 * TicketScreens. The code then reaches ShareableActivity either typed in or filled from a tickets
 * link after a restart. The stub must show the ticket moved to the recipient. The first test also
 * sends an unknown code and shares the redeemed ticket on.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.shareable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import net.payiq.tickets.R;
import net.valdeza.turunjoukkoliikenne.AccountTab;
import net.valdeza.turunjoukkoliikenne.AppProcess;
import net.valdeza.turunjoukkoliikenne.LocalBackend;
import net.valdeza.turunjoukkoliikenne.SignIn;
import net.valdeza.turunjoukkoliikenne.TicketScreens;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Redeeming a ticket code that another user shared, and sharing the ticket on. */
@RunWith(RobolectricTestRunner.class)
public class ShareableActivityTest {

    @Rule
    public LocalBackend backend = new LocalBackend();

    @Test
    public void typedShareCodeMovesTheTicketToTheRecipientWhoCanShareItOn() {
        backend.stub.addConsumer("giver@example.org", "secret34");
        // The result of buyTicket goes straight to completePayment, with true, so the giver holds
        // one paid ticket.
        backend.stub.completePayment(backend.stub.buyTicket("giver@example.org", "single-adult"), true);
        String code = (String) backend.stub.tickets("giver@example.org").get(0).get("shareCode");
        // The recipient is the TicketScreens.EMAIL account; signing in keeps the main view for the
        // later Share row.
        MainActivity main = TicketScreens.signInWithTickets(backend.stub);

        // as the account tab's "Ticket code" row opens it
        ShareableActivity screen = Robolectric.buildActivity(ShareableActivity.class, new Intent()).setup().get();

        // A code the stub does not know, so the failure text must show first.
        submit(screen, "1111-2222");
        TicketScreens.waitFor(() -> screen.failedText.getVisibility() == View.VISIBLE);
        assertEquals("The code is not valid", screen.failedText.getText().toString());

        submit(screen, code);
        TicketScreens.waitFor(() -> screen.successText.getVisibility() == View.VISIBLE);
        // Redeeming takes the ticket from the giver: the giver's list is empty afterwards.
        assertEquals(0, backend.stub.tickets("giver@example.org").size());
        assertEquals("single-adult", backend.stub.tickets(TicketScreens.EMAIL).get(0).get("productId"));

        // The main view shows the Share row only after it has loaded the redeemed ticket.
        TicketScreens.waitFor(() -> TicketScreens.row(main, "Share:") != null);
        TicketScreens.tap(main, "Share:");
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The chooser holds the actual send intent in its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String newCode = (String) backend.stub.tickets(TicketScreens.EMAIL).get(0).get("shareCode");
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(newCode, send.getStringExtra(Intent.EXTRA_TEXT));
        // Sharing on uses the code the stub gave the recipient's ticket, not the one just
        // redeemed.
        assertTrue(!newCode.equals(code));
    }

    @Test
    public void sharedLinkOpensTheCodeAfterTheAutomaticLogin() {
        backend.stub.addConsumer("giver@example.org", "secret34");
        backend.stub.completePayment(backend.stub.buyTicket("giver@example.org", "single-adult"), true);
        String code = (String) backend.stub.tickets("giver@example.org").get(0).get("shareCode");
        TicketScreens.signInWithTickets(backend.stub);
        // After the restart the app starts from a stored session, so the link must pass through
        // the automatic login.
        AppProcess.restart();

        // The last path segment of the link is the share code.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("tickets://sharecode/" + code));
        MainActivity main = SignIn.waitForMain(Robolectric.buildActivity(AppStartActivity.class, link).setup().get());
        // the main screen sets up its session a moment after it is shown
        TicketScreens.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        ShareableActivity screen = AccountTab.next(main, ShareableActivity.class);
        // The link only fills in the code; submitting still needs the tap on the next line.
        assertEquals(code, screen.codeInput.getText().toString());
        screen.submitButton.performClick();

        TicketScreens.waitFor(() -> screen.successText.getVisibility() == View.VISIBLE);
        assertEquals("single-adult", backend.stub.tickets(TicketScreens.EMAIL).get(0).get("productId"));
    }

    /**
     * Replaces the field's text, so a second call does not add to the first code.
     */
    private static void submit(ShareableActivity screen, String code) {
        screen.codeInput.setText(code);
        screen.submitButton.performClick();
    }
}
