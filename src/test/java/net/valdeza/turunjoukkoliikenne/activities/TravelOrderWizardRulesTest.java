package net.valdeza.turunjoukkoliikenne.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteActivity;

import api.product.Product;
import sdk.core.api.purchase.PurchaseObject;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.payiq.tickets.R;
import net.valdeza.turunjoukkoliikenne.LocalBackend;
import net.valdeza.turunjoukkoliikenne.StreetGeocoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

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
