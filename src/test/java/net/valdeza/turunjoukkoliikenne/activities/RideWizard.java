/*
 * Drives the ride order wizard from test code, page by page: page 0 chooses the start on a map,
 * page 1 the destination, and page 2 the date and time. Each page is reached by index through the
 * activity's fragments list. Callers use the helpers in the wizard's order (open, dragStartTo,
 * searchDestination, askTimes), and each step ends by pressing the button that moves the wizard
 * on. The main looper is idled after those clicks, so posted UI work has run before the next page
 * is read. The class holds no state.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteActivity;

import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;

import net.payiq.tickets.R;
import net.valdeza.turunjoukkoliikenne.LocalBackend;
import net.valdeza.turunjoukkoliikenne.SignIn;
import net.valdeza.turunjoukkoliikenne.StreetGeocoder;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drives the ride order wizard as a user does: opens it from the ride product in the shop,
 * drags the start map, searches the destination and picks the date and time.
 */
final class RideWizard {

    /**
     * The class has only static helpers and is never instantiated.
     */
    private RideWizard() {
    }

    /** Signs in and picks the ride on the shop tab's page; its checkout opens the wizard. */
    static TravelOrderWizardActivity open(LocalBackend backend) throws Exception {
        // The consumer must exist in the stub before signing in, with the same address and
        // password used on the next line.
        backend.stub.addConsumer("rider@example.com", "Secret123");
        return Checkout.openProduct(SignIn.signIn("rider@example.com", "Secret123"), "ride-pickup", TravelOrderWizardActivity.class);
    }

    /**
     * `getView` returns null for a fragment whose view has not been created yet.
     */
    static View page(TravelOrderWizardActivity wizard, int index) {
        return ((Fragment) wizard.fragments.get(index)).getView();
    }

    static GoogleMap map(TravelOrderWizardActivity wizard, int index) {
        Fragment page = (Fragment) wizard.fragments.get(index);
        // A one-element array holds the map because the callback lambda can only capture an
        // effectively final variable. The callback may run later, so the next line polls until it
        // has been set.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) page.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        LocalBackend.waitFor(() -> map[0] != null);
        return map[0];
    }

    /** The start: the user drags the map there; the street comes from the reverse geocoder. */
    static void dragStartTo(TravelOrderWizardActivity wizard, LatLng point, String street) {
        // The street is set before the gesture, so the reverse lookup that follows the map move
        // returns it.
        StreetGeocoder.answer(street);
        map(wizard, 0).simulateCameraGesture(point);
        // Advances the looper by 400 ms of simulated time so delayed work after the camera move
        // runs before the button's state is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(page(wizard, 0).findViewById(R.id.btnSelect).isEnabled());
        page(wizard, 0).findViewById(R.id.btnSelect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The destination: the user searches it in the place search and picks the first row. */
    static void searchDestination(TravelOrderWizardActivity wizard, String name, LatLng point) {
        // Registers the only place the search will offer, with id "p1" and an address of the name
        // plus ", City". For "Harbour" that gives "Harbour, City", which the wizard tests later
        // read back.
        Places.setKnownPlaces(Collections.singletonList(Place.builder().setId("p1").setName(name)
                .setAddress(name + ", City").setLatLng(point).build()));
        View to = page(wizard, 1);
        to.findViewById(R.id.editLocation).performClick();
        // The click on the location field starts the place search. Its intent is taken here so
        // that the search activity can be built, typed into and answered.
        Intent search = shadowOf(wizard).getNextStartedActivity();
        AutocompleteActivity places = Robolectric.buildActivity(AutocompleteActivity.class, search).setup().get();
        ((EditText) places.findViewById(android.R.id.edit)).setText(name);
        ListView rows = places.findViewById(android.R.id.list);
        shadowOf(rows).populateItems();
        shadowOf(rows).performItemClick(0);
        // Hands the picked row's result back to the wizard as if the search had closed with
        // RESULT_OK.
        shadowOf(wizard).receiveResult(search, Activity.RESULT_OK, shadowOf(places).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        to.findViewById(R.id.btnSelectTo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the date in the date dialog and the time in the time dialog, then asks for times. */
    static void askTimes(TravelOrderWizardActivity wizard, Calendar when) {
        View time = page(wizard, 2);
        time.findViewById(R.id.pickup_date).performClick();
        // Idling first lets the date dialog be shown, so that `getLatestDialog` returns it and the
        // cast holds.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // `Calendar.MONTH` is zero-based, as `updateDate` expects, so the value is passed
        // unchanged.
        date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        time.findViewById(R.id.pickup_time).performClick();
        TimePickerDialog clock = (TimePickerDialog) ShadowDialog.getLatestDialog();
        clock.updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
        clock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The pick-up times are fetched from the backend after this click, so callers wait on the
        // times list.
        time.findViewById(R.id.btnPickupTime).performClick();
    }

    /**
     * Returns today's local date plus `daysAhead` days at 10:00:00. Milliseconds are not cleared:
     * called at 15:42:07.123, `atTen(1)` gives tomorrow at 10:00:00.123, so two calls can differ
     * slightly.
     */
    static Calendar atTen(int daysAhead) {
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DAY_OF_MONTH, daysAhead);
        when.set(Calendar.HOUR_OF_DAY, 10);
        when.set(Calendar.MINUTE, 0);
        when.set(Calendar.SECOND, 0);
        return when;
    }
}
