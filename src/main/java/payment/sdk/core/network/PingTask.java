/*
 * Runs one GET off the main thread and turns the outcome into a boolean; doInBackground produces
 * it and onPostExecute hands it to the optional listener.
 */
package payment.sdk.core.network;

import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;

import app.util.RequestSettings;
import payment.sdk.core.listener.PingListener;

/**
 * GETs the ping URL; the server counts as reachable only on HTTP 200. The listener is called on
 * the main thread.
 */
public class PingTask extends AsyncTask<Void, Void, Boolean> {
    private final String url;
    private final PingListener listener;

    public PingTask(String url, PingListener listener) {
        this.url = url;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        HttpURLConnection conn = null;
        try {
            // Connect and read both use the timeout configured under the "ping" key.
            int timeout = RequestSettings.getInstance().getTimeout("ping");
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod("GET");
            // Any other status, such as a redirect or 204, yields false.
            return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            // Any failure, such as a malformed URL or a timeout, counts as unreachable instead of
            // propagating.
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean reachable) {
        if (listener != null) {
            listener.onPing(reachable);
        }
    }
}
