// A plain stand-in for the Google Places SDK (com.google.android.libraries.places), which needs
// Google Play services and Google's servers that this build runs without. Only the members the app
// uses are here.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.model.Place;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Set-up of the place search. The stand-in has no built-in places and asks no server: the places it
 * can find are the ones given to {@link #setKnownPlaces(List)} (not in the real API), which a test
 * or the start-up code fills.
 */
public final class Places {
    private static boolean initialized;
    private static final List<Place> knownPlaces = new ArrayList<>();

    private Places() {
    }

    public static synchronized void initialize(Context context, String apiKey) {
        if (context == null) {
            throw new NullPointerException("Context must not be null.");
        }
        if (apiKey == null || apiKey.isEmpty()) {
            throw new IllegalArgumentException("API Key must not be null or empty.");
        }
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    /** Stand-in only: the places the autocomplete search matches typed text against (null clears). */
    public static synchronized void setKnownPlaces(List<Place> places) {
        knownPlaces.clear();
        if (places != null) {
            knownPlaces.addAll(places);
        }
    }

    /** Stand-in only: a copy of the places given to setKnownPlaces. */
    public static synchronized List<Place> getKnownPlaces() {
        return Collections.unmodifiableList(new ArrayList<>(knownPlaces));
    }
}
