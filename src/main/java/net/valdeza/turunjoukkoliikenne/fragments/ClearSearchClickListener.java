/*
 * On click, empties the fragment's pickup times, tells its adapter the data changed so the list
 * redraws empty, and reports index 0 to the fragment's listener.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import android.view.View;

class ClearSearchClickListener implements View.OnClickListener
{
    final TravelOrderConfirmFragment fragment;
    
    ClearSearchClickListener(TravelOrderConfirmFragment fragment)
    {
        this.fragment = fragment;
    }
    
    @Override
    public void onClick(View v) {
        fragment.pickupTimes.clear();
        fragment.pickupAdapter.notifyDataSetChanged();
        fragment.listener.onIndexChanged(0);
    }
}
