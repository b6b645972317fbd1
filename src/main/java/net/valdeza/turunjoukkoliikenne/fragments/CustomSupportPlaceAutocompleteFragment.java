/*
 * Fragment holding an address text field; clicks on the field go to LocationClickListener.
 * launchAutocomplete initializes Places with the key from resources if it isn't initialized yet.
 * It then starts the Places overlay autocomplete for addresses in Finland, prefilled with the
 * field's text and biased toward boundsToIntersect. onActivityResult puts the chosen place's
 * address into the field and forwards the place to the selection listener.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import common.map.marker.util.ErrorLogger;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.Arrays;

import net.payiq.tickets.R;

public class CustomSupportPlaceAutocompleteFragment extends Fragment
{
    private TextView locationView;
    private PlaceSelectionListener callback;
    /**
     * Must be set through setBounds before launchAutocomplete runs, which reads its corners
     * without a null check.
     */
    private LatLngBounds boundsToIntersect;

    public void setBounds(LatLngBounds bounds) {
        this.boundsToIntersect = bounds;
    }

    /**
     * Optional: with no listener, a selection still updates the text but is reported to no one.
     */
    public void setSelectionListener(PlaceSelectionListener listener) {
        this.callback = listener;
    }

    public void setLocationText(CharSequence text)
    {
        // Does nothing before onCreateView or after onDestroyView, when the view reference is
        // null.
        if (this.locationView != null) {
            this.locationView.setText(text);
        }
    }

    /**
     * Needs a created view and set bounds, since both the field text and the bounds are
     * dereferenced directly.
     */
    static void launchAutocomplete(CustomSupportPlaceAutocompleteFragment fragment)
    {
        String apiKey = fragment.getString(R.string.google_places_key);

        // Initializes Places only if it isn't initialized yet, so later launches skip it.
        if (!Places.isInitialized()) {
            Places.initialize(fragment.getActivity(), apiKey);
        }

        // Start the autocomplete intent.
        Intent intent = new Autocomplete.IntentBuilder(
                AutocompleteActivityMode.OVERLAY, Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS))
                .setInitialQuery(fragment.locationView.getText().toString())
                .setLocationBias(RectangularBounds.newInstance(fragment.boundsToIntersect.southwest, fragment.boundsToIntersect.northeast))
                .setCountry("FI")
                .setTypeFilter(TypeFilter.ADDRESS)
                .build(fragment.getActivity());

        // Starting from the fragment routes the result back to this fragment's onActivityResult
        // under the same request code.
        fragment.startActivityForResult(intent, AUTOCOMPLETE_REQUEST_CODE);
    }

    /**
     * Listen for results.
     *
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode  The integer result code returned by the child activity
     *                    through its setResult().
     * @param data        An Intent, which can return result data to the caller
     *                    (various data can be attached to Intent "extras").
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results with other request codes, and a cancelled autocomplete, fall through without any
        // change.
        if (requestCode == AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                Log.i("CustomAutocompleteFrag", ErrorLogger.newBuilder("Place: ")
                        .append(place.getName())
                        .append(", ")
                        .append(place.getId())
                        .toString());

                // A place without an address keeps whatever text the field already showed.
                if (place.getAddress() != null) {
                    this.setLocationText(place.getAddress());
                }

                if (this.callback != null) {
                    this.callback.onPlaceSelected(place);
                }
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                // An autocomplete error is only logged; the text and the listener are left alone.
                Status status = Autocomplete.getStatusFromIntent(data);
                Log.i("CustomAutocompleteFrag", status.getStatusMessage());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container here, because the fragment manager adds the returned view
        // itself.
        View v = inflater.inflate(R.layout.fragment_custom_place_autocomplete, container, false);
        this.locationView = (TextView)v.findViewById(R.id.editLocation);

        this.locationView.setOnClickListener(new LocationClickListener(this));
        return v;
    }

    @Override
    public void onDestroyView() {
        // Drops the view reference so that setLocationText becomes a no-op until the view is
        // recreated.
        this.locationView = null;
        super.onDestroyView();
    }

    /**
     * Request code 9099 pairs launchAutocomplete with the check in onActivityResult.
     */
    private static final int AUTOCOMPLETE_REQUEST_CODE = 9099;
}
