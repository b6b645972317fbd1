/*
 * Polls the web view's load progress while the fragment's loadState is 2, rescheduling itself on
 * the client's reloadHandler. retryCount holds the last progress seen and loadStartTime the start
 * of the load. If progress has not dropped and more than 60 s have passed since loadStartTime,
 * loading is stopped and the counters reset; polling also ends once progress reaches 100 or no
 * handler is set.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import android.os.SystemClock;
import android.util.Log;

class ProgressPollerRunnable implements Runnable {
   final WebPageViewClient client;

   ProgressPollerRunnable(WebPageViewClient client) {
      this.client = client;
   }

   @Override
   public void run() {
      // timedOut works as a busy flag: a run that finds it set does nothing, and it is cleared at
      // the end of each run.
      if (!this.client.timedOut) {
         this.client.timedOut = true;
         if (this.client.fragment.loadState == 2 && this.client.fragment.webView != null) {
            int progress = this.client.fragment.webView.getProgress();
            WebPageFragment.onProgressCheck(this.client.fragment);
            if (this.client.retryCount <= progress) {
               long now = SystemClock.uptimeMillis();
               // Example: loadStartTime 10000 and now 70001 gives 70001 > 70000, so loading stops;
               // the check counts from the load start, not from the last progress change.
               if (now > this.client.loadStartTime + 60000L) {
                  Log.e("WebPageFragment", "followupPageLoadingProgress : no progress within one minute. Stop loading of page.");
                  this.client.fragment.loadState = 0;
                  this.client.loadStartTime = 0L;
                  this.client.retryCount = 0;
                  this.client.fragment.loadingStalled = true;
                  Log.e("WebPageFragment", "Stop loading @ " + progress);
                  this.client.fragment.webView.stopLoading();
               } else {
                  this.client.retryCount = progress;
                  if (this.client.reloadHandler != null && this.client.retryCount < 100) {
                     this.client.reloadHandler.postDelayed(new ProgressPollerRunnable(this.client), 250L);
                  }

                  this.client.fragment.loadingStalled = false;
               }
            } else {
               // Progress fell below the last reading: record it and poll again after 500 ms
               // instead of 250 ms.
               this.client.retryCount = progress;
               if (this.client.reloadHandler != null && this.client.retryCount < 100) {
                  this.client.reloadHandler.postDelayed(new ProgressPollerRunnable(this.client), 500L);
               }

               this.client.fragment.loadingStalled = false;
            }
         }

         this.client.timedOut = false;
      }

   }
}
