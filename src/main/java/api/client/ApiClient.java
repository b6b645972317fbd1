package api.client;

import android.util.Log;

import api.PaymentManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Process-wide store of the current user's data: values kept in memory under a key, and JSON
 * files in the app's files directory. reset() and a change of user drop the values.
 */
public final class ApiClient {

    private static final String TAG = "ApiClient";
    private static ApiClient instance;

    private final HashMap<String, Object> values = new HashMap<>();
    private String user;

    private ApiClient() {
    }

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * Makes uid the current user; the values of a previous user are dropped.
     */
    public synchronized void setUser(String uid) {
        if (user != null && !user.equals(uid)) {
            values.clear();
        }
        user = uid;
    }

    public synchronized void reset() {
        values.clear();
        user = null;
    }

    public synchronized void putValue(String key, Object value) {
        values.put(key, value);
    }

    public synchronized Object getValue(String key) {
        return values.get(key);
    }

    /**
     * Same as getValue.
     */
    public synchronized Object get(String key) {
        return values.get(key);
    }

    public synchronized void removeValue(String key) {
        values.remove(key);
    }

    public File getFile(String name) {
        return new File(PaymentManager.getInstance().getFilesDir(), name);
    }

    /**
     * Writes content to the file name in the files directory; a failure is only logged.
     */
    public void saveFile(String name, String content) {
        try (FileOutputStream out = new FileOutputStream(getFile(name))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(TAG, "saveFile " + name, e);
        }
    }

    /**
     * The content of the file name, or null when it cannot be read.
     */
    public String readFile(String name) {
        return read(getFile(name));
    }

    private String read(File file) {
        if (!file.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[(int) file.length()];
            int read = 0;
            while (read < buffer.length) {
                int n = in.read(buffer, read, buffer.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(buffer, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "readFile " + file.getName(), e);
            return null;
        }
    }

    /**
     * text parsed as a JSON object, or null when text is null or not valid JSON.
     */
    public JSONObject parseJson(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            Log.e(TAG, "parseJson", e);
            return null;
        }
    }

    /**
     * The JSON object stored in file, or null.
     */
    public JSONObject loadJson(File file) {
        return parseJson(read(file));
    }
}
