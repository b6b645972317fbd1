/*
 * Drives the stop-ride wizard with a StreetGeocoder shadow installed through @Config. The open
 * helper signs in a rider with a card and opens the product from the shop. The askTimes helper
 * steps through the map start, the destination stop and the date and time, then asks for pick-up
 * times. step idles the main looper before looking up a fragment by tag, because each click
 * commits the next step asynchronously. One test pays for the first offered time and checks the
 * stored route, and the other starts outside the service area and gets an error instead of
 * results.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.folix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import androidx.fragment.app.Fragment;

import app.util.ClockSource;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import net.payiq.tickets.R;
import net.valdeza.turunjoukkoliikenne.LocalBackend;
import net.valdeza.turunjoukkoliikenne.SignIn;
import net.valdeza.turunjoukkoliikenne.StreetGeocoder;
import net.valdeza.turunjoukkoliikenne.activities.Checkout;
import net.valdeza.turunjoukkoliikenne.activities.PurchaseActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The stop-based ride wizard, opened by the stop ride picked in the shop. The user starts from a
 * point on the map, picks the destination stop, a date and a time, chooses one of the backend's
 * pick-up times and pays: the ticket keeps the route.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StreetGeocoder.class)
public class FolixOrderWizardActivityTest {

    @Rule
    public LocalBackend backend = new LocalBackend();

    private static View step(FolixOrderWizardActivity wizard, String tag) {
        // Runs pending main-looper work first so the fragment transaction has been committed; an
        // unknown tag would throw on getView.
        shadowOf(Looper.getMainLooper()).idle();
        return wizard.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    @Test
    public void aStopRideFromTheShopGoesFromAPointOnTheMapToAStopAndItsTicketKeepsTheRoute() throws Exception {
        FolixOrderWizardActivity wizard = open();
        // The start point is given as latitude and longitude for the simulated camera gesture.
        Calendar tomorrow = askTimes(wizard, new LatLng(60.45, 22.27));

        // the backend's pick-up times, one of them chosen for checkout
        LocalBackend.waitFor(() -> wizard.getSupportFragmentManager().findFragmentByTag("Results") != null);
        ListView times = step(wizard, "Results").findViewById(R.id.pickup_time_list);
        // The expected pick-up is tomorrow at 10:00:00; the first offered time must lie between
        // one minute before and ten minutes after, i.e. from 09:59 to 10:10.
        tomorrow.set(Calendar.HOUR_OF_DAY, 10);
        tomorrow.set(Calendar.MINUTE, 0);
        tomorrow.set(Calendar.SECOND, 0);
        long first = (Long) times.getAdapter().getItem(0);
        assertTrue(first >= tomorrow.getTimeInMillis() - 60_000L && first <= tomorrow.getTimeInMillis() + 600_000L);
        // Makes the list create its rows, so the first row exists to be clicked.
        shadowOf(times).populateItems();
        times.getChildAt(0).performClick();

        // Choosing a time starts PurchaseActivity; it is built from the recorded intent and paid
        // through Checkout.buy.
        Intent checkout = shadowOf(wizard).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), checkout.getComponent().getClassName());
        Checkout.buy(Robolectric.buildActivity(PurchaseActivity.class, checkout).setup().get());
        // Waits for exactly one pending payment, then completes it by its reference with a
        // successful result.
        LocalBackend.waitFor(() -> backend.stub.pendingPayments().size() == 1);
        assertTrue(backend.stub.completePayment(backend.stub.lastPaymentReference(), true));
        // The ticket's locations keep the route: entry 0 is the geocoded start with the chosen
        // pick-up time formatted by ClockSource, and entry 1 is the destination stop.
        List<Map<String, Object>> route = (List<Map<String, Object>>) backend.stub.tickets("rider@example.com").get(0).get("locations");
        assertEquals("Aurakatu 1, City", route.get(0).get("normalized"));
        assertEquals(ClockSource.getInstance().formatTimestamp(first), route.get(0).get("timestamp"));
        assertEquals("Harbour stop", route.get(1).get("normalized"));
    }

    /** The backend offers no pick-up times outside the product's service area, and says why. */
    @Test
    public void aStartOutsideTheServiceAreaGetsNoPickUpTimes() throws Exception {
        FolixOrderWizardActivity wizard = open();
        // A start point away from the product's area; the backend's refusal shows up on the date
        // and time step.
        askTimes(wizard, new LatLng(61.2010, 25.6610));

        TextView error = step(wizard, "DateTime").findViewById(R.id.tv_error);
        LocalBackend.waitFor(() -> error.isShown());
        assertEquals("The address is outside the service area", error.getText().toString());
        // No results step is added when the backend offers no times.
        assertNull(wizard.getSupportFragmentManager().findFragmentByTag("Results"));
    }

    /** Signs a rider with a card in and opens the stop ride from the shop. */
    private FolixOrderWizardActivity open() throws Exception {
        backend.stub.addConsumer("rider@example.com", "Secret123");
        // Gives the rider a credit card account so checkout has a way to pay.
        backend.stub.addAccount("rider@example.com", "CREDITCARD", "**** 1111", true);
        MainActivity main = SignIn.signIn("rider@example.com", "Secret123");
        Checkout.choosePin();
        FolixOrderWizardActivity wizard = Checkout.openProduct(main, "ride-stops", FolixOrderWizardActivity.class);
        // The wizard loads the product first; once its spinner is gone, its steps can be used.
        LocalBackend.waitFor(() -> wizard.findViewById(R.id.progressSpinner).getVisibility() == View.GONE);
        return wizard;
    }

    /**
     * From the point of the map to the Harbour stop, tomorrow at ten: asks the backend for
     * pick-up times and returns tomorrow.
     */
    private static Calendar askTimes(FolixOrderWizardActivity wizard, LatLng from) {
        // from a point of the map
        step(wizard, "Choice").findViewById(R.id.from_start_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment start = wizard.getSupportFragmentManager().findFragmentByTag("Product");
        // One-element array so the map handed to the asynchronous callback can be read outside the
        // lambda.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) start.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        LocalBackend.waitFor(() -> map[0] != null);
        // Sets the street the StreetGeocoder shadow is to answer with before the map moves.
        StreetGeocoder.answer("Aurakatu");
        map[0].simulateCameraGesture(from);
        // Advances the main looper by 400 ms so that work delayed after the camera gesture has run
        // before the point is selected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        start.getView().findViewById(R.id.btnSelect).performClick();

        // to one of the product's stops
        View stops = step(wizard, "BusStop");
        AutoCompleteTextView stop = stops.findViewById(R.id.editLocation);
        stop.performClick();
        // Typing part of the stop name and idling lets the suggestions filter; selecting and
        // completing the first suggestion picks the stop and enables select.
        stop.setText("Harb");
        shadowOf(Looper.getMainLooper()).idle();
        stop.setListSelection(0);
        stop.performCompletion();
        assertTrue(stops.findViewById(R.id.btnSelect).isEnabled());
        stops.findViewById(R.id.btnSelect).performClick();

        // on a date and time
        View when = step(wizard, "DateTime");
        // The date and time step shows the chosen stop as its destination.
        assertEquals("Harbour stop", ((TextView) when.findViewById(R.id.toPlace)).getText().toString());
        // Tomorrow by the device calendar; this same Calendar is returned and later set to 10:00
        // for the comparison.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        when.findViewById(R.id.pickup_date).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        when.findViewById(R.id.pickup_time).performClick();
        TimePickerDialog clock = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets 10:00, the time the first test checks the offered pick-up against.
        clock.updateTime(10, 0);
        clock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Sends the request for pick-up times to the backend.
        when.findViewById(R.id.btnPickupTime).performClick();

        return tomorrow;
    }
}
