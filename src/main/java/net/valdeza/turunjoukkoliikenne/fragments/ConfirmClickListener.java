/*
 * Hands the fragment's chosen toAddress to the address listener first, then tells the step
 * callback to advance to index 2, so the address is stored before the step changes.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
   final TravelOrderToFragment fragment;

   ConfirmClickListener(TravelOrderToFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(View view) {
      this.fragment.listener.onAddressSelected(this.fragment.toAddress);
      this.fragment.callback.onIndexChanged(2);
   }
}
