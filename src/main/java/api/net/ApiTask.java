/*
 * Runs on a background thread: doInBackground sends each request in turn and stores the array so
 * onPostExecute, on the main thread, can pair each result with its request's listener by index.
 * send builds the envelope from PaymentManager's identity and secret, signs it, posts it and maps
 * every failure to a PurchaseResult with an error code: 1 for no network or an I/O failure, 2 for
 * an HTTP or JSON error, 3 for a bad signature.
 */
package api.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import api.PaymentManager;
import api.ResponseCallback;
import api.model.PurchaseResult;
import api.request.ApiRequest;
import app.util.ClockSource;
import app.util.RequestSettings;
import app.util.SignatureBuilder;
import payment.sdk.core.network.RequestTask;
import payment.sdk.core.util.SignatureScanner;
import payment.sdk.core.util.TimeSource;

/**
 * Posts each api request, in order, to "&lt;api URL&gt;/&lt;service&gt;" as a signed JSON envelope
 * (HTTP Basic auth when the request has an auth user) and turns each reply into a PurchaseResult.
 * The request's own listener and then the task's callback are told on the main thread.
 */
public class ApiTask extends AsyncTask<ApiRequest, Void, PurchaseResult[]> {
    private static final String TAG = "ApiTask";

    private final Context context;
    private final ResponseCallback callback;
    private ApiRequest[] requests = new ApiRequest[0];

    public ApiTask(Context context, ResponseCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected PurchaseResult[] doInBackground(ApiRequest... reqs) {
        // Kept in a field because onPostExecute only receives the results; results[i] must stay
        // aligned with requests[i].
        this.requests = reqs;
        PurchaseResult[] results = new PurchaseResult[reqs.length];
        for (int i = 0; i < reqs.length; i++) {
            results[i] = send(reqs[i]);
        }
        return results;
    }

    @Override
    protected void onPostExecute(PurchaseResult[] results) {
        for (int i = 0; i < results.length; i++) {
            // For each result, the request's own listener hears first and the shared callback
            // second; either may be null and is then skipped.
            if (requests[i].getListener() != null) {
                requests[i].getListener().onResponse(results[i].isSuccess(), results[i]);
            }
            if (callback != null) {
                callback.onResponse(results[i].isSuccess(), results[i]);
            }
        }
    }

    private boolean hasNetwork() {
        // Without a context, or without a ConnectivityManager, the check cannot be made and the
        // network counts as available.
        if (context == null) {
            return true;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return cm == null || (info != null && info.isConnected());
    }

    private PurchaseResult send(ApiRequest req) {
        String service = req.getService();
        PaymentManager pm = PaymentManager.getInstance();
        String apiUrl = pm.getApiUrl();
        String secret = pm.getLoginSecret();
        // Stops before any envelope is built, since there is no URL to post to or no secret to
        // sign with.
        if (apiUrl == null || apiUrl.isEmpty() || secret == null || secret.isEmpty()) {
            return new PurchaseResult(service, 8345, "APP NOT INITIALIZED!");
        }
        if (!hasNetwork()) {
            return new PurchaseResult(service, 1, "No network");
        }
        String url = apiUrl.endsWith("/") ? apiUrl + service : apiUrl + "/" + service;
        HttpURLConnection conn = null;
        try {
            JSONObject envelope = new JSONObject();
            envelope.put("rp-api-shop", pm.getLoginIdentity());
            envelope.put("rp-api-app", pm.getAppId());
            String device = "";
            try {
                device = pm.getDeviceId();
            } catch (NullPointerException e) {
                Log.e(TAG, "No device id before init");
            }
            envelope.put("rp-api-device", device);
            envelope.put("rp-api-session", pm.getSessionId());
            envelope.put("time", ClockSource.getInstance().formatTimestamp(TimeSource.getInstance().now()));
            envelope.put("requests", new JSONArray().put(req.toJson()));
            // The arguments are evaluated before put, so the hash covers every other field of the
            // envelope but not itself.
            envelope.put("hash", SignatureBuilder.getInstance().sign(envelope, secret));
            byte[] body = envelope.toString().getBytes(StandardCharsets.UTF_8);

            int timeout = RequestSettings.getInstance().getTimeout(req.getController());
            String authorization = null;
            // Basic auth is sent only when an auth user is set; the credentials are
            // "user:password" in Base64 without line breaks.
            if (!req.getAuthUser().isEmpty()) {
                String credentials = req.getAuthUser() + ":" + req.getAuthPassword();
                authorization = "Basic " + Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            }
            conn = RequestTask.post(url, body, timeout, authorization);
            int status = conn.getResponseCode();
            String text = RequestTask.answerText(conn);
            // A non-200 reply keeps code 2 and "HTTP <status>" unless its body is JSON with
            // errorCode or message, e.g. a 503 with an HTML body gives code 2, "HTTP 503".
            if (status != HttpURLConnection.HTTP_OK) {
                int code = 2;
                String message = "HTTP " + status;
                try {
                    JSONObject err = new JSONObject(text);
                    code = err.optInt("errorCode", code);
                    message = err.optString("message", message);
                } catch (JSONException e) {
                    Log.e(TAG, "Error answer is not JSON");
                }
                return new PurchaseResult(service, code, message);
            }
            JSONObject answer = new JSONObject(text);
            if (!SignatureScanner.verify(answer, secret)) {
                return new PurchaseResult(service, 3, "Invalid signature");
            }
            // The envelope carries a single request, so only the first entry of "responses"
            // belongs to it.
            JSONObject reply = answer.getJSONArray("responses").getJSONObject(0);
            PurchaseResult result = new PurchaseResult(service, req, reply);
            // The parser runs only for status 1 or 16; any other status leaves the data null.
            if (result.isSuccess() || result.isCompleted()) {
                result.setData(req.getParser().parse(reply));
            }
            return result;
        } catch (IOException e) {
            Log.e(TAG, "Network failure", e);
            return new PurchaseResult(service, 1, "No network");
        } catch (JSONException e) {
            Log.e(TAG, "Bad answer", e);
            return new PurchaseResult(service, 2, "Invalid answer");
        } finally {
            // Runs on every path once the post has returned a connection, including the early
            // error returns.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
