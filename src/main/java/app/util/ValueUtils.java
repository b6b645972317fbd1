/*
 * Helpers for request URLs, payload signing and hashing. fillUrl fills location, shop, login and
 * language placeholders in a URL template from LocationFinder and PaymentManager, then collapses
 * doubled slashes. buildParamString flattens a JSON object into a string of key=value pairs,
 * sorted by key and joined with '*', and sign computes an HMAC-SHA512 of that string under a
 * secret and returns it as hex. md5 and toHex also produce the hashed and random identifiers in
 * DeviceIdentity.
 */
package app.util;

import android.text.TextUtils;
import android.util.Log;

import api.PaymentManager;

import common.map.marker.util.ErrorLogger;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class ValueUtils {
    static String valueToString(Object val) {
        // Java null and JSONObject.NULL both render as "null".
        return val == null ? "null" : val.equals(JSONObject.NULL) ? "null" : val.toString();
    }

    static String arrayToString(JSONArray arr) {
        if (arr.length() == 0) {
            return "";
        }
        StringBuilder arrayRes = new StringBuilder();
        int i = 0;
        while (i < arr.length()) {
            Object o = arr.opt(i);
            // Objects are flattened by buildParamString and nested arrays recursively, e.g.
            // [1,"a",null] gives "1,a,null", and [[],2] gives ",2".
            arrayRes.append(o instanceof JSONObject ? buildParamString((JSONObject) o) : o instanceof JSONArray ? arrayToString((JSONArray) o) : valueToString(o));
            i++;
            if (i < arr.length()) {
                arrayRes.append(",");
            }
        }
        return arrayRes.toString();
    }

    public static String fillUrl(String url, ArrayList<String> languages) {
        String lat = "0.0";
        String lng = "0.0";
        StringBuilder res = new StringBuilder(url);
        LocationFinder finder = LocationFinder.getInstance();
        HashMap location;
        // getLocationData triggers a location refresh; when there is no stored fix, both
        // coordinates stay "0.0".
        if (finder != null && !(location = finder.getLocationData()).isEmpty()) {
            lng = (String) location.get("LONGITUDE");
            lat = (String) location.get("LATITUDE");
        }
        replacePlaceholder(res, "{latitude}", lat);
        replacePlaceholder(res, "{longitude}", lng);
        replacePlaceholder(res, "{shop}", PaymentManager.getInstance().getShopId());
        // {login} becomes "login/<login>/<key>" when a login is set; otherwise the null value
        // removes the placeholder.
        replacePlaceholder(res, "{login}", PaymentManager.getInstance().getLogin().length() > 0 ? ErrorLogger.builder("login/").append(PaymentManager.getInstance().getLogin()).append("/").append(PaymentManager.getInstance().getLoginKey()).toString() : null);
        // the language is only filled in when it is one of the supported languages
        String locale = "";
        try {
            if (languages != null && languages.size() > 0) {
                String current = PaymentManager.getInstance().getLanguage();
                Iterator<String> it = languages.iterator();
                while (it.hasNext()) {
                    if (current.equals(it.next())) {
                        locale = current;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("ValueUtils", "Exception when checking languages", e);
        }
        replacePlaceholder(res, "{language}", locale);
        try {
            if (res.length() > 0 && res.indexOf("://") > 0) {
                String front = res.substring(0, res.indexOf("://") + 3);
                String back = res.substring(res.indexOf("://") + 3, res.length()).replaceAll("//", "/");
                res = new StringBuilder(front + back);
            }
        } catch (Exception e2) {
            Log.e("ValueUtils", "Exception replacing slashes from url", e2);
        }
        return res.toString();
    }

    private static void replacePlaceholder(StringBuilder res, String placeholder, String value) {
        // Only the first occurrence of a placeholder is replaced.
        int index = res.indexOf(placeholder);
        if (index < 0) {
            return;
        }
        int placeHolderLength = placeholder.length();
        if (value != null) {
            res.replace(index, index + placeHolderLength, value);
        } else {
            res.delete(index, index + placeHolderLength);
        }
    }

    // Joins the sorted key=value pairs with '*', skipping the hash and the api header keys
    static String buildParamString(JSONObject jsonObject) {
        ArrayList<String> list = new ArrayList<>();
        ArrayList<String> keys = new ArrayList<>(jsonObject.length());
        Iterator<String> it = jsonObject.keys();
        while (it.hasNext()) {
            keys.add(it.next());
        }
        // Sorting makes the string independent of key order in the JSON, so both sides produce the
        // same signature.
        Collections.sort(keys);
        Iterator<String> it2 = keys.iterator();
        while (it2.hasNext()) {
            String key = it2.next();
            if (!"hash".equals(key) && !key.startsWith("rp-api-") && !key.startsWith("iq-api-")) {
                Object rawValue = jsonObject.opt(key);
                // A nested object adds its flattened pairs without its own key, and an array made
                // only of objects adds each object as its own '*' entry. Any other array becomes
                // "key=a,b". Example: {"b":[{"x":1},{"y":2}],"a":5,"hash":"h"} gives
                // "a=5*x=1*y=2".
                String value = rawValue instanceof JSONObject ? buildParamString((JSONObject) rawValue) : rawValue == null ? String.format("%s=", key) : rawValue instanceof JSONArray ? containsOnlyObjects((JSONArray) rawValue) ? null : String.format("%s=%s", key, arrayToString((JSONArray) rawValue)) : String.format("%s=%s", key, valueToString(rawValue));
                if (value != null) {
                    list.add(value);
                } else {
                    JSONArray arr2 = (JSONArray) rawValue;
                    for (int ji = 0; ji < arr2.length(); ji++) {
                        // containsOnlyObjects has already confirmed that every element is an
                        // object, so optJSONObject doesn't return null here.
                        list.add(buildParamString(arr2.optJSONObject(ji)));
                    }
                }
            }
        }
        return TextUtils.join("*", list);
    }

    // true for a non-empty array whose elements are all JSON objects
    private static boolean containsOnlyObjects(JSONArray arr) {
        // An empty array counts as false, so it is written as "key=".
        if (arr.length() == 0) {
            return false;
        }
        for (int i = 0; i < arr.length(); i++) {
            if (!(arr.opt(i) instanceof JSONObject)) {
                return false;
            }
        }
        return true;
    }

    public static String md5(String str) {
        if (str != null) {
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.reset();
                digest.update(str.getBytes());
                byte[] md5 = digest.digest();
                // BigInteger.toString drops leading zeros, so the hex can be shorter than 32
                // characters. The input is read with the platform default charset.
                BigInteger bigInt = new BigInteger(1, md5);
                return bigInt.toString(16);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        Formatter formatter = new Formatter(sb);
        for (byte b : bytes) {
            // Each byte gives two lowercase hex digits, e.g. {0x0f, (byte) 0xa0} gives "0fa0".
            formatter.format("%02x", Byte.valueOf(b));
        }
        formatter.close();
        return sb.toString();
    }

    public static String sign(JSONObject apidata, String secret) {
        // trim removes whitespace at both ends of the canonical string before it is signed.
        String data = buildParamString(apidata).trim();
        try {
            // The secret is encoded with the platform default charset, while the data is encoded
            // as UTF-8.
            SecretKeySpec signingKey = new SecretKeySpec(secret.getBytes(), "HmacSHA512");
            Mac mac = Mac.getInstance(signingKey.getAlgorithm());
            mac.init(signingKey);
            byte[] digest = mac.doFinal(data.getBytes("UTF-8"));
            int byteslength = data.getBytes("UTF-8").length;
            // The 64-byte MAC becomes 128 hex characters; any caught failure returns "" instead.
            return toHex(digest);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        } catch (InvalidKeyException e2) {
            e2.printStackTrace();
            return "";
        } catch (IllegalStateException e3) {
            e3.printStackTrace();
            return "";
        } catch (UnsupportedEncodingException e4) {
            e4.printStackTrace();
            return "";
        }
    }
}
