// A plain stand-in for the Google Places SDK (com.google.android.libraries.places), which needs
// Google Play services and Google's servers that this build runs without. Only the members the app
// uses are here.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.LocationBias;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.List;

/**
 * Starts the place search screen (AutocompleteActivity) and reads its result. The screen searches
 * the places given to Places.setKnownPlaces.
 */
public final class Autocomplete {
    static final String EXTRA_MODE = "places.standin.mode";
    static final String EXTRA_FIELDS = "places.standin.fields";
    static final String EXTRA_QUERY = "places.standin.query";
    static final String EXTRA_BIAS = "places.standin.bias";
    static final String EXTRA_COUNTRY = "places.standin.country";
    static final String EXTRA_TYPE_FILTER = "places.standin.type_filter";
    static final String EXTRA_PLACE = "places.standin.place";
    static final String EXTRA_STATUS = "places.standin.status";

    private Autocomplete() {
    }

    /** The place in the result of a search screen that ended with RESULT_OK. */
    public static Place getPlaceFromIntent(Intent intent) {
        if (intent == null) {
            throw new NullPointerException("Intent must not be null.");
        }
        Place place = intent.getParcelableExtra(EXTRA_PLACE);
        if (place == null) {
            throw new IllegalArgumentException("Intent holds no place.");
        }
        return place;
    }

    /** The status in the result of a search screen that ended with RESULT_ERROR. */
    public static Status getStatusFromIntent(Intent intent) {
        if (intent == null) {
            throw new NullPointerException("Intent must not be null.");
        }
        Status status = intent.getParcelableExtra(EXTRA_STATUS);
        return status != null ? status : new Status(13, "Intent holds no status.");
    }

    /** Builds the Intent that starts the search screen. */
    public static class IntentBuilder {
        private final AutocompleteActivityMode mode;
        private final List<Place.Field> fields;
        private String initialQuery;
        private LocationBias locationBias;
        private String country;
        private TypeFilter typeFilter;

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            if (mode == null || fields == null) {
                throw new NullPointerException("mode and fields must not be null.");
            }
            this.mode = mode;
            this.fields = fields;
        }

        public IntentBuilder setInitialQuery(String query) {
            initialQuery = query;
            return this;
        }

        public IntentBuilder setLocationBias(LocationBias bias) {
            locationBias = bias;
            return this;
        }

        public IntentBuilder setCountry(String country) {
            this.country = country;
            return this;
        }

        public IntentBuilder setTypeFilter(TypeFilter filter) {
            typeFilter = filter;
            return this;
        }

        public Intent build(Context context) {
            Intent intent = new Intent(context, AutocompleteActivity.class);
            intent.putExtra(EXTRA_MODE, mode.name());
            String[] names = new String[fields.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = fields.get(i).name();
            }
            intent.putExtra(EXTRA_FIELDS, names);
            intent.putExtra(EXTRA_QUERY, initialQuery);
            // Only a RectangularBounds bias reaches the search screen; any other LocationBias is
            // dropped, whereas the SDK passes on any bias it is given.
            if (locationBias instanceof RectangularBounds) {
                RectangularBounds r = (RectangularBounds) locationBias;
                intent.putExtra(EXTRA_BIAS, new double[] {r.getSouthwest().latitude, r.getSouthwest().longitude,
                        r.getNortheast().latitude, r.getNortheast().longitude});
            }
            // The country and type filter are put in the Intent, but AutocompleteActivity never
            // reads them, so in this stub they do not narrow the results as they do in the SDK.
            intent.putExtra(EXTRA_COUNTRY, country);
            if (typeFilter != null) {
                intent.putExtra(EXTRA_TYPE_FILTER, typeFilter.name());
            }
            return intent;
        }
    }
}
