package api.client.core.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import api.client.core.callback.ResultListener;

/**
 * Plain HTTP GET client for the app's own pages and files (the installed HTTP response cache is
 * used). get answers a status and a body: "ok" and the body when the server answered, else
 * "error" and "" with the failure in getError(). With retryEnabled a failed connection is tried
 * once more unless the caller has been cancelled meanwhile.
 */
public class HttpClient {

    public boolean retryEnabled = true;

    private final ResultListener cancelCheck;
    private int timeout = 40000;
    private int responseCode;
    private Exception error;

    public HttpClient(ResultListener cancelCheck) {
        this.cancelCheck = cancelCheck;
    }

    /**
     * Connect and read timeout in milliseconds.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * The failure of the last get, or null when the server answered.
     */
    public Exception getError() {
        return error;
    }

    public List<String> get(String url) {
        List<String> result = new ArrayList<>();
        error = null;
        responseCode = 0;
        int tries = retryEnabled ? 2 : 1;
        for (int i = 0; i < tries && !isCancelled(); i++) {
            try {
                String body = read(url);
                error = null;
                result.add("ok");
                result.add(body);
                return result;
            } catch (IOException e) {
                error = e;
            }
        }
        result.add("error");
        result.add("");
        return result;
    }

    private boolean isCancelled() {
        return cancelCheck != null && cancelCheck.isCancelled();
    }

    private String read(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setUseCaches(true);
            responseCode = connection.getResponseCode();
            InputStream in = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
