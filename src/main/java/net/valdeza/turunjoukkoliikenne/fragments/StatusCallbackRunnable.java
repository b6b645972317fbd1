/*
 * Delivers a status code to the WebPageFragment's statusListener on whatever thread runs it;
 * status 3 goes to onFinalStatus, any other to onStatus, and nothing happens without a listener.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

class StatusCallbackRunnable implements Runnable {
   final WebPageFragment fragment;
   final int status;

   StatusCallbackRunnable(WebPageFragment fragment, int status) {
      this.fragment = fragment;
      this.status = status;
   }

   @Override
   public void run() {
      if (this.status == 3) {
         if (this.fragment.statusListener != null) {
            this.fragment.statusListener.onFinalStatus(this.status);
         }
      } else if (this.fragment.statusListener != null) {
         this.fragment.statusListener.onStatus(this.status);
      }

   }
}
