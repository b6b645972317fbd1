/*
 * Looks up the pickup time at the clicked position in the fragment's list and passes it, unboxed
 * to a long, to timeListener.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import net.valdeza.turunjoukkoliikenne.utils.ItemClickListener;

class IdSelectionListener implements ItemClickListener {
   final TravelOrderConfirmFragment fragment;

   IdSelectionListener(TravelOrderConfirmFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onItemClick(int position) {
      long time = (Long)this.fragment.pickupTimes.get(position);
      this.fragment.timeListener.onTimeSelected(time);
   }
}
