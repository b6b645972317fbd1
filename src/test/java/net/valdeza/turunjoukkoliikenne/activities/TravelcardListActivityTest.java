/*
 * Drives the travel card screens against the local backend stub. Each test signs a consumer in,
 * opens the card list from the account tab, then opens the card form through the add or edit
 * button of the list's first entry. The helpers chain: openList waits for the list, openFirst
 * presses a button in its first child and builds the next started form, and save types a name,
 * presses save and waits for the form to finish. Results are read from the stub's stored consumer
 * record through cards(), so an assert checks what the backend kept, not only what the screen
 * shows.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Map;

import net.payiq.tickets.R;
import net.valdeza.turunjoukkoliikenne.AccountTab;
import net.valdeza.turunjoukkoliikenne.LocalBackend;
import net.valdeza.turunjoukkoliikenne.SignIn;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The travel cards of the account tab: adding, renaming and deleting a card the backend keeps. */
@RunWith(RobolectricTestRunner.class)
public class TravelcardListActivityTest {

    /**
     * The same address creates the consumer in signIn and is used by cards() to read it back;
     * changing it in one place only makes cards() look up another consumer.
     */
    private static final String EMAIL = "anna@example.org";

    @Rule
    public LocalBackend backend = new LocalBackend();

    /** Opens the card list from the account tab and waits until it shows the cards and the add entry. */
    private static TravelcardListActivity openList(MainActivity main, int cards) {
        TravelcardListActivity list = AccountTab.openRow(main, R.id.settings_manage_travelcards_button, TravelcardListActivity.class);
        RecyclerView view = list.findViewById(R.id.travelcard_list);
        // The list holds one child per card plus the add entry, so cards 0 waits for one child and
        // cards 1 waits for two. Checking visibility as well keeps the count from being read
        // before the list is shown.
        LocalBackend.waitFor(() -> view.getVisibility() == View.VISIBLE && view.getChildCount() == cards + 1);
        return list;
    }

    /** Presses the view of the list's first entry and builds the card form it opens. */
    private static TravelcardDetailActivity openFirst(TravelcardListActivity list, int button) {
        RecyclerView view = list.findViewById(R.id.travelcard_list);
        // Child 0 is the add entry while there is no card, and the first card once one exists;
        // button picks which view inside that child is pressed, add_new_card or edit_details.
        view.getChildAt(0).findViewById(button).performClick();
        return AccountTab.next(list, TravelcardDetailActivity.class);
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> cards() {
        // The stub keeps the record's values as Object, hence the unchecked cast; each card is a
        // map whose number and name keys the tests read.
        return (List<Map<String, Object>>) backend.stub.consumer(EMAIL).get("cards");
    }

    private static TravelcardDetailActivity save(TravelcardDetailActivity form, String name) {
        ((EditText) form.findViewById(R.id.travelcard_name_edit)).setText(name);
        form.findViewById(R.id.button_save).performClick();
        // Waiting until the form finishes lets the save reach the backend before callers read
        // cards().
        LocalBackend.waitFor(form::isFinishing);
        return form;
    }

    /** Adds a card through the list's add entry. */
    private static void addCard(MainActivity main, String number, String name) {
        // Passing 0 makes openList wait for a list with only the add entry, so addCard fits only a
        // consumer with no cards yet.
        TravelcardDetailActivity form = openFirst(openList(main, 0), R.id.add_new_card);
        ((EditText) form.findViewById(R.id.travelcard_number_edit)).setText(number);
        save(form, name);
    }

    private MainActivity signIn() {
        backend.stub.addConsumer(EMAIL, "secret1");
        return SignIn.signIn(EMAIL, "secret1");
    }

    @Test
    public void cardIsAddedRenamedAndDeleted() {
        MainActivity main = signIn();

        addCard(main, "1234567890", "Work");
        assertEquals(1, cards().size());
        assertEquals("1234567890", cards().get(0).get("number"));
        assertEquals("Work", cards().get(0).get("name"));

        // After one card was added, the list must show two children: the card and the add entry.
        TravelcardListActivity list = openList(main, 1);
        assertEquals("Work", ((TextView) list.findViewById(R.id.card_name_label)).getText().toString());
        TravelcardDetailActivity form = openFirst(list, R.id.edit_details);
        assertEquals("1234567890", ((EditText) form.findViewById(R.id.travelcard_number_edit)).getText().toString());
        // Renaming must change the stored name without adding a second card, hence the size check
        // after it.
        save(form, "Home");
        assertEquals(1, cards().size());
        assertEquals("Home", cards().get(0).get("name"));

        form = openFirst(openList(main, 1), R.id.edit_details);
        form.findViewById(R.id.button_delete).performClick();
        // Deleting first asks for confirmation; the form finishes only after the positive button
        // is answered.
        AccountTab.answerDialog(DialogInterface.BUTTON_POSITIVE);
        LocalBackend.waitFor(form::isFinishing);
        assertTrue(cards().isEmpty());
    }

    @Test
    public void anEditNotYetSavedStaysWhenTheUserComesBack() {
        MainActivity main = signIn();
        addCard(main, "1234567890", "Work");

        TravelcardListActivity list = openList(main, 1);
        ((RecyclerView) list.findViewById(R.id.travelcard_list)).getChildAt(0).findViewById(R.id.edit_details).performClick();
        ActivityController<TravelcardDetailActivity> form =
                Robolectric.buildActivity(TravelcardDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        EditText name = form.get().findViewById(R.id.travelcard_name_edit);
        assertEquals("Work", name.getText().toString());
        name.setText("Home");
        // the user looks at another app and comes back
        form.pause().stop().restart().start().resume();
        // The typed name must survive the stop and restart instead of being reloaded from the
        // stored "Work".
        assertEquals("Home", name.getText().toString());
    }

    @Test
    public void refusedNumberKeepsTheFormOpen() {
        // The two-digit number is one the backend refuses, as the test's name says.
        TravelcardDetailActivity form = openFirst(openList(signIn(), 0), R.id.add_new_card);
        ((EditText) form.findViewById(R.id.travelcard_number_edit)).setText("12");
        ((EditText) form.findViewById(R.id.travelcard_name_edit)).setText("Work");
        form.findViewById(R.id.button_save).performClick();
        // A refused save leaves the form open, so the test waits for the invalid-number view
        // rather than for finishing; the stub must still hold no card.
        LocalBackend.waitFor(() -> form.findViewById(R.id.travelcard_invalid).getVisibility() == View.VISIBLE);
        assertFalse(form.isFinishing());
        assertTrue(cards().isEmpty());
    }
}
