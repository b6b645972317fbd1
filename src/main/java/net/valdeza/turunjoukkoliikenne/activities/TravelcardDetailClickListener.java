/*
 * Starts a travel card scan from the travel card detail screen through its static startCardScan on
 * every click.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.view.View;

class TravelcardDetailClickListener implements View.OnClickListener
{
    final TravelcardDetailActivity activity;

    TravelcardDetailClickListener(final TravelcardDetailActivity parent)
    {
        activity = parent;
    }

    @Override
    public void onClick(View v)
    {
        TravelcardDetailActivity.startCardScan(activity);
    }
}
