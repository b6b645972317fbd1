// A plain stand-in for the Google Places SDK (com.google.android.libraries.places), which needs
// Google Play services and Google's servers that this build runs without. Only the members the app
// uses are here.
package com.google.android.libraries.places.api.model;

/** The kind of places a search returns. The stand-in search does not tell kinds apart. */
public enum TypeFilter {
    ADDRESS
}
