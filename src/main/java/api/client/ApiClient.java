package api.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import api.PaymentManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Process-wide store of the current user's data: values kept in memory under a key, and JSON
 * files in the app's files directory. reset() and a change of user drop the values in memory; a
 * list value is also kept in the preferences under the current login, so it lasts across starts.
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
        if (value instanceof List) {
            stored().edit().putString(storedKey(key), new JSONArray((List) value).toString()).apply();
        }
    }

    /**
     * The value in memory, else the list stored for the current login (as an ArrayList), or null.
     */
    public synchronized Object getValue(String key) {
        String list = values.containsKey(key) ? null : stored().getString(storedKey(key), null);
        if (list != null) {
            try {
                JSONArray array = new JSONArray(list);
                ArrayList<Object> items = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    items.add(array.get(i));
                }
                values.put(key, items);
            } catch (JSONException e) {
                Log.e(TAG, "getValue " + key, e);
            }
        }
        return values.get(key);
    }

    /**
     * Same as getValue.
     */
    public synchronized Object get(String key) {
        return getValue(key);
    }

    public synchronized void removeValue(String key) {
        values.remove(key);
        stored().edit().remove(storedKey(key)).apply();
    }

    private SharedPreferences stored() {
        return PaymentManager.getInstance().getContext().getSharedPreferences("ApiClient", Context.MODE_PRIVATE);
    }

    private String storedKey(String key) {
        return PaymentManager.getInstance().getLogin() + "/" + key;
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
