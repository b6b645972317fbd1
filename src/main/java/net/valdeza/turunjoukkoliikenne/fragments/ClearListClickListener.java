/*
 * Empties the confirm fragment's pickup-time list, tells the adapter so the list redraws empty,
 * then asks the listener to move to index 1.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import android.view.View;

class ClearListClickListener implements View.OnClickListener {
   final TravelOrderConfirmFragment fragment;

   ClearListClickListener(TravelOrderConfirmFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(View view) {
      this.fragment.pickupTimes.clear();
      this.fragment.pickupAdapter.notifyDataSetChanged();
      this.fragment.listener.onIndexChanged(1);
   }
}
