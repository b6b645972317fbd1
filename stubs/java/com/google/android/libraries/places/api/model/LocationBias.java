// A plain stand-in for the Google Places SDK (com.google.android.libraries.places), which needs
// Google Play services and Google's servers that this build runs without. Only the members the app
// uses are here.
package com.google.android.libraries.places.api.model;

/** An area whose places a search puts first. */
public interface LocationBias {
}
