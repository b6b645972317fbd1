package net.valdeza.turunjoukkoliikenne.activities;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import net.payiq.tickets.R;
import net.valdeza.turunjoukkoliikenne.LocalBackend;
import net.valdeza.turunjoukkoliikenne.StreetGeocoder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The rules the ride order rests on: the backend offers pick-up times only inside the product's
 * service area and tells why otherwise; the user can then choose another destination.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StreetGeocoder.class)
public class TravelOrderWizardRulesTest {

    @Rule
    public LocalBackend backend = new LocalBackend();

    @Test
    public void aDestinationOutsideTheServiceAreaGetsNoPickUpTimesUntilAnotherIsChosen() throws Exception {
        TravelOrderWizardActivity wizard = RideWizard.open(backend);
        RideWizard.dragStartTo(wizard, new LatLng(60.45, 22.27), "Aurakatu");
        RideWizard.searchDestination(wizard, "Central Station Helsinki", new LatLng(60.1719, 24.9414));
        RideWizard.askTimes(wizard, RideWizard.atTen(1));

        TextView error = RideWizard.page(wizard, 2).findViewById(R.id.tv_error);
        LocalBackend.waitFor(() -> error.isShown());
        assertEquals("The address is outside the service area", error.getText().toString());
        assertEquals(2, ((androidx.viewpager.widget.ViewPager) wizard.findViewById(R.id.container)).getCurrentItem());
        ListView times = RideWizard.page(wizard, 3).findViewById(R.id.pickup_time_list);
        assertEquals(0, times.getAdapter().getCount());

        RideWizard.page(wizard, 2).findViewById(R.id.btnSelectTo).performClick();
        RideWizard.searchDestination(wizard, "Harbour", new LatLng(60.4357, 22.2253));
        RideWizard.page(wizard, 2).findViewById(R.id.btnPickupTime).performClick();
        LocalBackend.waitFor(() -> times.getAdapter().getCount() > 0);
        assertEquals(3, ((androidx.viewpager.widget.ViewPager) wizard.findViewById(R.id.container)).getCurrentItem());
    }
}
