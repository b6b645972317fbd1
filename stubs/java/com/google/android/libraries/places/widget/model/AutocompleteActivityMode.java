// A plain stand-in for the Google Places SDK (com.google.android.libraries.places), which needs
// Google Play services and Google's servers that this build runs without. Only the members the app
// uses are here.
package com.google.android.libraries.places.widget.model;

/** How the search screen is shown. The stand-in has one look for all modes. */
public enum AutocompleteActivityMode {
    OVERLAY
}
