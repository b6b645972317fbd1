/*
 * Tests the ride wizard from start to finish through the RideWizard helpers, with StreetGeocoder
 * installed as a Robolectric shadow so that the reverse lookup returns the street the helper sets.
 * The ViewPager with id `container` holds the wizard pages, and its current item shows how far the
 * wizard has moved: 1 after the start is chosen, 2 while an error is shown, 3 once times arrive.
 * The first test checks the PurchaseObject that a chosen pick-up time sends to checkout. The
 * second test shows that a destination outside the area gives an error and no times until another
 * destination is searched.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import sdk.core.api.purchase.PurchaseObject;

import net.payiq.tickets.R;
import net.valdeza.turunjoukkoliikenne.LocalBackend;
import net.valdeza.turunjoukkoliikenne.StreetGeocoder;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Ordering a demand-responsive ride: the ride product picked in the shop opens the address wizard;
 * the user drags the map to the start, searches the destination, picks a date and time, gets the
 * pick-up times from the backend and chooses one for checkout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StreetGeocoder.class)
public class TravelOrderWizardActivityTest {

    @Rule
    public LocalBackend backend = new LocalBackend();

    @Test
    public void aRideBetweenTwoPlacesInTheAreaGoesToCheckoutWithTheChosenPickUpTime() throws Exception {
        TravelOrderWizardActivity wizard = RideWizard.open(backend);
        RideWizard.dragStartTo(wizard, new LatLng(60.45, 22.27), "Aurakatu");
        // After the start is chosen, the wizard moves to the destination page.
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) wizard.findViewById(R.id.container)).getCurrentItem());
        RideWizard.searchDestination(wizard, "Harbour", new LatLng(60.4357, 22.2253));
        RideWizard.askTimes(wizard, RideWizard.atTen(1));

        ListView times = RideWizard.page(wizard, 3).findViewById(R.id.pickup_time_list);
        // The times arrive from the backend after the request, so the test waits for a non-empty
        // adapter.
        LocalBackend.waitFor(() -> times.getAdapter().getCount() > 0);
        // The answered street "Aurakatu" is shown as "Aurakatu 1, City". The destination shows the
        // known place's address, "Harbour, City".
        assertEquals("Aurakatu 1, City", ((TextView) RideWizard.page(wizard, 3).findViewById(R.id.fromPlace)).getText().toString());
        assertEquals("Harbour, City", ((TextView) RideWizard.page(wizard, 3).findViewById(R.id.toPlace)).getText().toString());
        // This value is computed again, so it can differ from the requested time by a few
        // milliseconds. The first time may be from one minute before to ten minutes after it: for
        // 10:00:00, anything from 09:59:00 to 10:10:00 passes.
        long asked = RideWizard.atTen(1).getTimeInMillis();
        // The adapter's items are times in epoch milliseconds, boxed as Long.
        long first = (Long) times.getAdapter().getItem(0);
        assertTrue(first >= asked - 60_000L && first <= asked + 600_000L);

        // Populating the list creates its row views, so that `getChildAt(0)` is not null.
        shadowOf(times).populateItems();
        times.getChildAt(0).performClick();
        Intent checkout = shadowOf(wizard).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), checkout.getComponent().getClassName());
        PurchaseObject order = (PurchaseObject) checkout.getSerializableExtra("PURCHASEOBJECT");
        // In `locations`, index 0 is the start (type "trip_from", with latitude as the string
        // "60.45") and index 1 is the destination, with its address under "normalized".
        JSONArray route = order.getProductSelection().getOrderJson().getJSONArray("locations");
        assertEquals("trip_from", route.getJSONObject(0).getString("type"));
        assertEquals("60.45", route.getJSONObject(0).getString("latitude"));
        assertEquals("Harbour, City", route.getJSONObject(1).getString("normalized"));
        // "query:query" in the stub's log shows that the pick-up times were asked from the
        // backend.
        assertTrue(backend.stub.received().contains("query:query"));
    }

    /**
     * The backend offers pick-up times only inside the product's service area and tells why
     * otherwise; the user can then choose another destination.
     */
    @Test
    public void aDestinationOutsideTheServiceAreaGetsNoPickUpTimesUntilAnotherIsChosen() throws Exception {
        TravelOrderWizardActivity wizard = RideWizard.open(backend);
        RideWizard.dragStartTo(wizard, new LatLng(60.45, 22.27), "Aurakatu");
        RideWizard.searchDestination(wizard, "Central Station Helsinki", new LatLng(60.1719, 24.9414));
        RideWizard.askTimes(wizard, RideWizard.atTen(1));

        TextView error = RideWizard.page(wizard, 2).findViewById(R.id.tv_error);
        LocalBackend.waitFor(() -> error.isShown());
        assertEquals("The address is outside the service area", error.getText().toString());
        // The wizard stays on the date and time page while the error is shown.
        assertEquals(2, ((androidx.viewpager.widget.ViewPager) wizard.findViewById(R.id.container)).getCurrentItem());
        ListView times = RideWizard.page(wizard, 3).findViewById(R.id.pickup_time_list);
        assertEquals(0, times.getAdapter().getCount());

        RideWizard.page(wizard, 2).findViewById(R.id.btnSelectTo).performClick();
        RideWizard.searchDestination(wizard, "Harbour", new LatLng(60.4357, 22.2253));
        // The date and time picked before are not picked again; only the request for times is
        // repeated.
        RideWizard.page(wizard, 2).findViewById(R.id.btnPickupTime).performClick();
        // `times` is the same page 3 list read before, now filled for the new destination.
        LocalBackend.waitFor(() -> times.getAdapter().getCount() > 0);
        assertEquals(3, ((androidx.viewpager.widget.ViewPager) wizard.findViewById(R.id.container)).getCurrentItem());
    }
}
