package net.valdeza.turunjoukkoliikenne;

import android.location.Address;
import android.location.Geocoder;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's geocoder for tests that pick places on a map (give it with
 * {@code @Config(shadows = StreetGeocoder.class)}): Robolectric's own keeps its addresses per
 * Geocoder object, while the app makes a new one for each look-up; this one answers every
 * reverse look-up with the street given last.
 */
@Implements(Geocoder.class)
public class StreetGeocoder {
    private static List<Address> streets = Collections.emptyList();

    /** The street (with house number 1, in "City") that every look-up answers from now on. */
    public static void answer(String street) {
        Address address = new Address(Locale.getDefault());
        address.setThoroughfare(street);
        address.setSubThoroughfare("1");
        address.setLocality("City");
        address.setAddressLine(0, street + " 1, City");
        streets = Collections.singletonList(address);
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return streets;
    }
}
