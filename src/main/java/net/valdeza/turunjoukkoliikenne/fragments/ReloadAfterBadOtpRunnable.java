/*
 * Restarts the web page load after a bad OTP: loginMode becomes NO_LOGIN, reloadingAfterBadOtp is
 * raised, then restartLoad runs; an exception from the restart is only logged.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import android.util.Log;

class ReloadAfterBadOtpRunnable implements Runnable {
   final WebPageViewClient client;

   ReloadAfterBadOtpRunnable(WebPageViewClient client) {
      this.client = client;
   }

   @Override
   public void run() {
      this.client.fragment.loginMode = "NO_LOGIN";
      Log.e("WebPageFragment", "reload bad otp..");
      // The flag is raised before restartLoad so it is already set during the reload.
      this.client.fragment.reloadingAfterBadOtp = true;

      try {
         WebPageFragment.restartLoad(this.client.fragment, true);
      } catch (Exception exception) {
         Log.e("WebPageFragment", "Exception restarting invalid security load", exception);
      }

   }
}
