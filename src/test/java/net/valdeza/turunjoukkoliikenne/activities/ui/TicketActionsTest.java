/*
 * Activates tickets from the tickets tab and checks both the screen and the stamps and ticket
 * states that the backend stub records. An adult single ticket is confirmed in a dialog, a week
 * ticket is self-stamped with a Stamp row that comes back after each stamp, and a child single
 * ticket takes a validator code typed into the draw area dialog. The helpers find that dialog by
 * its fragment tag and search its view tree for the first text field.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import net.valdeza.turunjoukkoliikenne.LocalBackend;
import net.valdeza.turunjoukkoliikenne.TicketScreens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Activating and stamping a ticket from the ticket list. */
@RunWith(RobolectricTestRunner.class)
public class TicketActionsTest {

    @Rule
    public LocalBackend backend = new LocalBackend();

    @Test
    public void confirmedActivationIsStampedAndTheListShowsTheValidTicket() {
        MainActivity main = TicketScreens.signInWithTickets(backend.stub, "single-adult");

        TicketScreens.tap(main, "Activate");
        TicketScreens.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        TicketScreens.waitFor(() -> TicketScreens.row(main, "Valid until") != null);

        // stamps() keeps the stamps in the order they were made, so entry 0 is the activation.
        assertEquals("start", backend.stub.stamps().get(0).get("action"));
        assertEquals("active", backend.stub.tickets(TicketScreens.EMAIL).get(0).get("state"));
    }

    @Test
    public void activeSeasonTicketIsSelfStamped() {
        MainActivity main = TicketScreens.signInWithTickets(backend.stub, "week-adult");

        TicketScreens.tap(main, "Activate");
        TicketScreens.waitFor(() -> TicketScreens.row(main, "Stamp") != null);
        // The season ticket activates with no confirm dialog and records a selfstamp; pressing
        // Stamp records a second stamp, so the count reaches 2 and the Stamp row is shown again.
        assertEquals("selfstamp", backend.stub.stamps().get(0).get("action"));
        TicketScreens.tap(main, "Stamp");
        TicketScreens.waitFor(() -> backend.stub.stamps().size() == 2);
        TicketScreens.waitFor(() -> TicketScreens.row(main, "Stamp") != null);
    }

    /** The "finger" method: the validator's code is drawn in the draw area; an unknown one is refused there. */
    @Test
    public void drawnValidatorCodeStampsTheTicket() {
        MainActivity main = TicketScreens.signInWithTickets(backend.stub, "single-child");

        TicketScreens.tap(main, "Activate");
        // 9999 is a code the draw area refuses; the ticket must stay inactive after it.
        drawCode(main, "9999");
        TicketScreens.waitFor(() -> !TicketScreens.texts(drawArea(main).getDialog().getWindow().getDecorView(), "This validator").isEmpty());
        assertEquals("inactive", backend.stub.tickets(TicketScreens.EMAIL).get(0).get("state"));

        drawCode(main, "1593");
        TicketScreens.waitFor(() -> TicketScreens.row(main, "Valid until") != null);
        // The stamper is "self_" followed by the drawn code, so 1593 gives self_1593.
        assertEquals("self_1593", backend.stub.stamps().get(0).get("stamper"));
        assertEquals("start", backend.stub.stamps().get(0).get("action"));
    }

    private static DialogFragment drawArea(MainActivity main) {
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("show_draw_area");
    }

    private static void drawCode(MainActivity main, String code) {
        // The draw area dialog is shown some time after the tap, so both the fragment and its
        // dialog are waited for before the field is read.
        TicketScreens.waitFor(() -> drawArea(main) != null && drawArea(main).getDialog() != null);
        EditText input = editText(drawArea(main).getDialog().getWindow().getDecorView());
        input.setText(code);
        // The code is sent through the field's done action, as the keyboard's done key would send
        // it.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /**
     * Depth-first search that returns the first text field in child order, or null when there is
     * none; for a view that is not a ViewGroup the loop ends at once.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
