/*
 * Batches controller requests into one signed JSON POST and turns the answer into one
 * ServerResponse per request. doInBackground records the requests and calls exchange, which first
 * fills slots from the response cache, sends only the rest, and maps the answer's entries back by
 * position or controller name. Every failure path goes through fail, which overwrites just the
 * pending slots with an error response, so cached answers survive a failed exchange. Successful
 * parses are written to ResponseCache, which later cache lookups read. post and answerText are
 * public static helpers that hold no task state.
 */
package payment.sdk.core.network;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import api.PaymentManager;
import app.util.ClockSource;
import app.util.RequestSettings;
import app.util.SignatureBuilder;
import app.util.TimeoutConfig;
import payment.sdk.core.listener.ResponseListener;
import payment.sdk.core.model.ServerResponse;
import payment.sdk.core.request.Request;
import payment.sdk.core.util.SignatureScanner;
import payment.sdk.core.util.TimeSource;

/**
 * Sends the given requests as one signed JSON POST to the URL and parses the answers. Requests
 * that the cache may answer are not sent. The listener (and each request's own listener) gets one
 * response per request, in request order, on the main thread.
 */
public class RequestTask extends AsyncTask<Request, Void, List<ServerResponse>> {
    private static final String TAG = "RequestTask";
    /**
     * Shared by all tasks and sent as "rp-api-app"; read and written only under the class lock.
     */
    private static String appId = "";

    private final String url;
    private final ResponseListener listener;
    /**
     * Set in doInBackground and read in onPostExecute, which AsyncTask runs afterwards, so its
     * indices line up with the response list.
     */
    private Request[] requests = new Request[0];

    public RequestTask(String url, ResponseListener listener) {
        this.url = url;
        this.listener = listener;
    }

    public static synchronized void setAppId(String id) {
        // A null id is stored as an empty string, so the "rp-api-app" field is always present in
        // the envelope.
        appId = id == null ? "" : id;
    }

    private static synchronized String getAppId() {
        return appId;
    }

    @Override
    protected List<ServerResponse> doInBackground(Request... reqs) {
        this.requests = reqs;
        return exchange(url, reqs);
    }

    @Override
    protected void onPostExecute(List<ServerResponse> responses) {
        // Each response goes first to its own request's listener, then to the task's listener;
        // both may be set.
        for (int i = 0; i < responses.size(); i++) {
            ServerResponse r = responses.get(i);
            if (requests[i].getListener() != null) {
                requests[i].getListener().onResponse(r);
            }
            if (listener != null) {
                listener.onResponse(r);
            }
        }
    }

    private static ServerResponse fromCache(Request req) {
        String c = req.getController();
        // No cache lookup when the request forces a server call or its controller has no
        // configured interval.
        if ("force_skip_cache".equals(req.getCacheMode()) || !TimeoutConfig.getInstance().hasInterval(c)) {
            return null;
        }
        ServerResponse cached = ResponseCache.getResponse(c);
        // Age is measured on the server-corrected clock: with an interval of 60000, a response
        // 59999 old is reused and one 60000 old is fetched again.
        if (cached == null
                || TimeSource.getInstance().now() - cached.getTimestamp() >= TimeoutConfig.getInstance().getInterval(c)) {
            return null;
        }
        // The cached object itself is flagged and returned, so the flag stays on the stored entry.
        cached.setCached(true);
        return cached;
    }

    private static String valueOrEmpty(String s) {
        return s == null ? "" : s;
    }

    private static List<ServerResponse> exchange(String url, Request[] reqs) {
        ServerResponse[] out = new ServerResponse[reqs.length];
        List<Integer> pending = new ArrayList<>();
        // A slot left null marks a request that must go to the server; pending keeps those indices
        // in request order.
        for (int i = 0; i < reqs.length; i++) {
            out[i] = fromCache(reqs[i]);
            if (out[i] == null) {
                pending.add(i);
            }
        }
        PaymentManager pm = PaymentManager.getInstance();
        String secret = valueOrEmpty(pm.getLoginSecret());
        // When every request was answered from cache, no connection is opened and the secret is
        // not needed.
        if (!pending.isEmpty() && secret.isEmpty()) {
            // nothing can be signed before setShopInfo has given the shop secret
            fail(out, reqs, pending, 8345, "APP NOT INITIALIZED!");
        } else if (!pending.isEmpty()) {
            // Becomes the largest configured timeout among the sent controllers, e.g. 5000 and
            // 15000 give 15000, used for both connect and read.
            int timeout = 0;
            HttpURLConnection conn = null;
            try {
                JSONObject envelope = new JSONObject();
                envelope.put("rp-api-shop", valueOrEmpty(pm.getLoginIdentity()));
                envelope.put("rp-api-app", getAppId());
                String device = "";
                // A NullPointerException from getDeviceId is logged and the device field stays
                // empty instead of aborting the send.
                try {
                    device = pm.getDeviceId();
                } catch (NullPointerException e) {
                    Log.e(TAG, "No device id before init");
                }
                envelope.put("rp-api-device", valueOrEmpty(device));
                envelope.put("rp-api-session", valueOrEmpty(pm.getSessionId()));
                envelope.put("time", ClockSource.getInstance().formatTimestamp(TimeSource.getInstance().now()));
                JSONArray arr = new JSONArray();
                for (int i : pending) {
                    arr.put(reqs[i].toJson());
                    timeout = Math.max(timeout, RequestSettings.getInstance().getTimeout(reqs[i].getController()));
                }
                envelope.put("requests", arr);
                // The hash is computed before "hash" is added, so it covers every other envelope
                // field, including requests and time.
                envelope.put("hash", SignatureBuilder.getInstance().sign(envelope, secret));
                byte[] body = envelope.toString().getBytes(StandardCharsets.UTF_8);

                conn = post(url, body, timeout, null);
                int status = conn.getResponseCode();
                String text = answerText(conn);
                // A non-200 answer fails all sent requests with code 2 and "HTTP <status>", unless
                // its body is JSON carrying its own code and message.
                if (status != HttpURLConnection.HTTP_OK) {
                    int code = 2;
                    String message = "HTTP " + status;
                    try {
                        JSONObject err = new JSONObject(text);
                        code = err.optInt("code", code);
                        message = err.optString("message", message);
                    } catch (JSONException e) {
                        Log.e(TAG, "Error answer is not JSON");
                    }
                    fail(out, reqs, pending, code, message);
                } else {
                    JSONObject answer = new JSONObject(text);
                    // A signature mismatch rejects the whole answer; no entry is parsed or cached.
                    if (!SignatureScanner.verify(answer, secret)) {
                        fail(out, reqs, pending, 3, "Invalid signature");
                    } else {
                        // A missing "responses" array throws JSONException, caught below as an
                        // invalid answer for all pending requests.
                        JSONArray entries = answer.getJSONArray("responses");
                        // k counts sent requests only: with request 0 cached and 1 and 2 sent,
                        // entries 0 and 1 belong to requests 1 and 2.
                        for (int k = 0; k < pending.size(); k++) {
                            int i = pending.get(k);
                            out[i] = parseEntry(reqs[i], findEntry(entries, k, reqs[i].getController()));
                        }
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, "Network failure", e);
                // Failures while connecting, writing or reading mark every sent request as having
                // no network.
                fail(out, reqs, pending, 1, "No network");
            } catch (JSONException e) {
                Log.e(TAG, "Bad answer", e);
                fail(out, reqs, pending, 2, "Invalid answer");
            } finally {
                // Runs on every path, including after fail, so the connection is released whether
                // the body was read or abandoned.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        // After a normal run every slot holds a response, from the cache, fail or parseEntry, so
        // the list matches the request order one to one.
        List<ServerResponse> list = new ArrayList<>();
        for (ServerResponse r : out) {
            list.add(r);
        }
        return list;
    }

    private static void fail(ServerResponse[] out, Request[] reqs, List<Integer> pending, int code, String message) {
        for (int i : pending) {
            // Only pending indices are overwritten, so responses already taken from the cache are
            // kept.
            out[i] = new ServerResponse(reqs[i].getController(), code, message);
        }
    }

    // the entry at the request's position when its controller matches, else the first one that does
    private static JSONObject findEntry(JSONArray entries, int position, String controller) {
        // The fast path assumes the answer keeps the order of the sent requests.
        JSONObject at = entries.optJSONObject(position);
        if (at != null && controller.equals(at.optString("controller"))) {
            return at;
        }
        // Falls back to a linear scan; the first entry with a matching "controller" is returned,
        // null when none matches.
        for (int i = 0; i < entries.length(); i++) {
            JSONObject e = entries.optJSONObject(i);
            if (e != null && controller.equals(e.optString("controller"))) {
                return e;
            }
        }
        return null;
    }

    private static ServerResponse parseEntry(Request req, JSONObject entry) {
        // A missing entry fails only this request, not the rest of the batch.
        if (entry == null) {
            return new ServerResponse(req.getController(), 2, "Missing answer");
        }
        try {
            ServerResponse r = req.parse(entry);
            // Only successful responses are cached; error codes are returned without touching the
            // cache.
            if (r.isSuccess()) {
                ResponseCache.store(r);
            }
            return r;
        } catch (JSONException e) {
            Log.e(TAG, "Bad " + req.getController() + " answer", e);
            return new ServerResponse(req.getController(), 2, "Invalid answer");
        }
    }

    /**
     * Opens a JSON POST to the url with the timeout (connect and read) and the headers the backend
     * expects, plus an Authorization header when one is given, and sends the body.
     */
    public static HttpURLConnection post(String url, byte[] body, int timeout, String authorization) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        conn.setRequestProperty("Accept", "application/json");
        if (authorization != null) {
            conn.setRequestProperty("Authorization", authorization);
        }
        // The fixed length makes the body go out with a Content-Length header instead of being
        // buffered or chunked.
        conn.setFixedLengthStreamingMode(body.length);
        try (OutputStream os = conn.getOutputStream()) {
            os.write(body);
        } catch (IOException e) {
            // On a write failure the connection is closed here, since the caller never receives
            // it.
            conn.disconnect();
            throw e;
        }
        return conn;
    }

    /** The answer's text, from the error stream for an HTTP error; empty when there is none. */
    public static String answerText(HttpURLConnection conn) throws IOException {
        // Status 400 and above is read from the error stream, which can be null when the server
        // sent no body.
        InputStream is = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
        return is == null ? "" : readAll(is);
    }

    private static String readAll(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        // read returns -1 at the end of the stream, which ends the loop.
        while ((n = is.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        is.close();
        return new String(bos.toByteArray(), StandardCharsets.UTF_8);
    }
}
