/*
 * ActionCallback for SettingsFragment that clears reloadScheduled on both error and cancel, so
 * another reload can be scheduled afterwards; onError always returns true to its caller.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import api.callbacks.ActionCallback;
import api.model.PurchaseResult;

class ClearPendingListener implements ActionCallback {
   final SettingsFragment fragment;

   ClearPendingListener(SettingsFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public boolean onError(PurchaseResult result) {
      this.fragment.reloadScheduled = false;
      return true;
   }

   @Override
   public void onCancel() {
      this.fragment.reloadScheduled = false;
   }
}
