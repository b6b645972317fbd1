/*
 * Performs one GET of the given URL on a background thread through HttpClient and reports the body
 * to a ResponseCallback. A successful result reaches onPostExecute; failures call cancel(false),
 * so AsyncTask runs onCancelled instead and the callback receives an empty string.
 */
package net.valdeza.turunjoukkoliikenne.utils;

import android.content.Context;
import android.net.http.HttpResponseCache;
import android.os.AsyncTask;
import android.util.Log;

import api.client.core.http.HttpClient;

import java.io.IOException;
import java.util.List;

/*
 * Asynchronous task to handle calling the HTTP APIs.
 */
public class HttpRequestTask extends AsyncTask <String, Void, String> {

    private HttpClient client;
    private final String url;
    private final ResponseCallback callback;

    private int failed = 0;


    public static void installResponseCache(Context context) {
        // The 10485760-byte limit is 10 * 1024 * 1024; if installation fails, the error is logged
        // and requests go without a response cache.
        try {
            // 10 MB cache
            HttpResponseCache.install(context.getCacheDir(), 10485760L);
        } catch (IOException e) {
            Log.e("SimpleHttpClient", "Exception installing cache!", e);
        }
    }

    public void setRetryEnabled(boolean onoff) {
        client.retryEnabled = onoff;
    }


    public HttpRequestTask(String url, ResponseCallback response) {
        // The client gets a checker bound to this task, so it can see calls to cancel().
        client = new HttpClient(new CancellationChecker(this));
        this.url = url;
        callback = response;
    }

    @Override
    protected String doInBackground(String... param) {

        client.setTimeout(70000);


        List<String> result = null;
        String data = null;

        try {
            result = client.get(url);

            // client.get returns a list whose first entry is the status; the body at index 1 is
            // taken only when that status is "ok".
            String response = result.get(0);
            if (response.equals("ok")) {
                data = result.get(1);
            }

            if (data != null && data.length() > 0) {
                if (client.getResponseCode() == 200) {
                    return data;
                }
            } else if (client.getError() != null) {
                // Failure happened
                failed = 1;
                // Cancelling makes onCancelled, not onPostExecute, deliver the outcome.
                cancel(false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            cancel(false);
            failed = 1;
        }
        if (failed == 0) {
            failed = 1;
        }
        return data;
    }

    protected void onPostExecute(String result) {
        callback.onResponse(result);
    }

    @Override
    protected void onCancelled() {
        callback.onResponse("");
    }
}
