/*
 * Starts the purchase flow on the shop detail screen for every click on its view.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.view.View;

class InfoButtonListener implements View.OnClickListener
{
    final ShopDetailActivity activity;

    InfoButtonListener(ShopDetailActivity parent)
    {
        activity = parent;
    }

    @Override
    public void onClick(View v)
    {
        activity.startPurchase();
    }
}
