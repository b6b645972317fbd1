/*
 * Clears the fragment's reloadingAfterBadOtp flag through the WebPageViewClient it holds, ending a
 * bad-OTP reload phase.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

class ClearFlagRunnable implements Runnable {
   final WebPageViewClient client;

   ClearFlagRunnable(WebPageViewClient client) {
      this.client = client;
   }

   @Override
   public void run() {
      this.client.fragment.reloadingAfterBadOtp = false;
   }
}
