/*
 * Handles the outcome of a SettingsFragment request. On success the returned JSON is saved as
 * consumer data in the PaymentManager settings store; on error an error dialog is shown with the
 * fragment's manager and activity. Both paths close the fragment's loading indicator, and the
 * success path returns true while the error path returns false.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import api.PaymentManager;
import api.callback.ResultCallback;
import api.model.PurchaseResult;

import net.valdeza.turunjoukkoliikenne.utils.ErrorDialogHelper;

import org.json.JSONObject;

class LoginResultCallback implements ResultCallback {
   final SettingsFragment fragment;

   LoginResultCallback(SettingsFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public boolean onResult(PurchaseResult result) {
      JSONObject data = result.getJson();
      PaymentManager.getInstance().getSettingsStore().setConsumerData(data);
      this.fragment.dismissLoading();
      return true;
   }

   @Override
   public boolean onError(PurchaseResult result) {
      ErrorDialogHelper.showError(this.fragment.getParentFragmentManager(), this.fragment.getActivity(), result);
      this.fragment.dismissLoading();
      return false;
   }
}
