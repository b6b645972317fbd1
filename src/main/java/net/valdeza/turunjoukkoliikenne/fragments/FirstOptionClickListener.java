/*
 * Sends the TravelOrderToFragment back to step index 0 through its callback, with no other state
 * change.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import android.view.View;

class FirstOptionClickListener implements View.OnClickListener {
   final TravelOrderToFragment fragment;

   FirstOptionClickListener(TravelOrderToFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(View view) {
      this.fragment.callback.onIndexChanged(0);
   }
}
