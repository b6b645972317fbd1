/*
 * Called by the touch and scale listeners when the user moves or zooms a TouchImageView.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

public interface RefreshCallback {

    void onRefresh();

}
