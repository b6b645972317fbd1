package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import org.json.JSONObject;

import api.AppInfo;

/**
 * Signs request envelopes with the shop secret. init() also records the app's version name in
 * AppInfo, which the device identifier carries.
 */
public class SignatureBuilder {
    private static SignatureBuilder instance;

    public static synchronized SignatureBuilder getInstance() {
        if (instance == null) {
            instance = new SignatureBuilder();
        }
        return instance;
    }

    public void init(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info.versionName != null) {
                AppInfo.version = info.versionName;
            }
        } catch (Exception e) {
            Log.e("SignatureBuilder", "Cannot read the app version", e);
        }
    }

    /**
     * HMAC-SHA512 hex of the object's parameter string (see ValueUtils.sign).
     */
    public String sign(JSONObject data, String secret) {
        return ValueUtils.sign(data, secret);
    }
}
