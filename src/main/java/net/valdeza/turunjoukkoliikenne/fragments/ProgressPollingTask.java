/*
 * Runs as a Handler callback that watches a WebView's loading progress through the owning
 * WebPageClient. It reposts itself while the fragment's loadState is 2 and progress is below 100.
 * It uses owner.errorCount to hold the last seen progress and owner.loadStartTime as the start of
 * the stall window. When too much time has passed, it resets that state, marks the fragment as
 * stalled and stops the load.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.webkit.WebView;

// Polls the page loading progress and stops loading when it stalls too long.
class ProgressPollingTask implements Runnable {
    final WebPageClient owner;

    ProgressPollingTask(WebPageClient webPageClient) {
        this.owner = webPageClient;
    }

    @Override
    public void run() {
        WebPageClient webPageClient = this.owner;
        // timedOut acts as a busy flag, so a second task that runs while one is working returns
        // without doing anything.
        if (!webPageClient.timedOut) {
            webPageClient.timedOut = true;
            // Polling continues only while loadState is 2; any other state ends it.
            if (this.owner.fragment.loadState == 2) {
                WebView webView = this.owner.fragment.webView;
                if (webView != null) {
                    int progress = webView.getProgress();
                    WebExternalPageFragment.updateProgress(this.owner.fragment);
                    // If progress fell below the last value, for example from 80 to 10 when a new
                    // page starts, the lower value is recorded and polling continues every 500 ms.
                    if (this.owner.errorCount > progress) {
                        this.owner.errorCount = progress;
                        if (this.owner.handler != null && this.owner.errorCount < 100) {
                            this.owner.handler.postDelayed(new ProgressPollingTask(this.owner), 500L);
                        }
                        this.owner.fragment.loadStalled = false;
                    } else if (SystemClock.uptimeMillis() > this.owner.loadStartTime + 80000) {
                        Log.e("WebExternalPageFragment", "followupPageLoadingProgress : no progress within one minute. Stop loading of page.");
                        this.owner.fragment.loadState = 0;
                        this.owner.loadStartTime = 0L;
                        this.owner.errorCount = 0;
                        this.owner.fragment.loadStalled = true;
                        Log.e("WebExternalPageFragment", "Stop loading @ " + progress);
                        this.owner.fragment.webView.stopLoading();
                    } else {
                        // Otherwise the value is recorded and polling continues every 250 ms. Once
                        // progress reaches 100, no further task is posted.
                        this.owner.errorCount = progress;
                        if (this.owner.handler != null && this.owner.errorCount < 100) {
                            this.owner.handler.postDelayed(new ProgressPollingTask(this.owner), 250L);
                        }
                        this.owner.fragment.loadStalled = false;
                    }
                    this.owner.timedOut = false;
                    return;
                }
            }
            // When loadState is not 2 or there is no WebView, the flag is cleared and no new poll
            // is posted.
            this.owner.timedOut = false;
        }
    }
}
