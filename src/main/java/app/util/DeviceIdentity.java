/*
 * Builds identifiers for the device: a hashed device id, a random GUID and a random hex key, each
 * created on first use and then kept in the "DeviceId" SharedPreferences. It also builds one
 * composite identifier string from the device id, maker and model, network type, Bluetooth name
 * and app version. Each read-or-create of a stored value runs under a single static lock that all
 * instances share, so two threads never create two different values. buildIdentifier holds that
 * lock while it calls getDeviceId, which takes it again; Java monitors are re-entrant, so the
 * nesting works.
 */
package app.util;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import api.AppInfo;

import java.security.SecureRandom;
import java.util.UUID;

public class DeviceIdentity {
    /**
     * The lock is static, so separate instances on the same preferences file are serialised too.
     */
    private static final Object lock = new Object();
    private String androidId = "";
    private SharedPreferences prefs;
    private ConnectivityManager connectivityManager;

    @SuppressLint({"HardwareIds"})
    public DeviceIdentity(Context ctx) {
        this.prefs = ctx.getSharedPreferences("DeviceId", 0);
        this.connectivityManager = (ConnectivityManager) ctx.getSystemService("connectivity");
        // This can be null or empty, and loadOrCreateDeviceId checks for both cases.
        this.androidId = Settings.Secure.getString(ctx.getContentResolver(), "android_id");
    }

    private String createRandomId() {
        // The current time is a fallback that is used only if the UUID call throws.
        String tmpId = String.valueOf(ClockSource.getInstance().currentTimeMillis());
        try {
            tmpId = UUID.randomUUID().toString();
        } catch (Exception e) {
            Log.e("IdentityPlugin", "Could not create random UUID");
        }
        try {
            // md5 returns null if MD5 is unavailable, so the result can be null; if md5 throws,
            // the unhashed value is kept.
            tmpId = ValueUtils.md5(tmpId);
        } catch (Exception e) {
            Log.e("IdentityPlugin", "Making MD5 device id failed");
        }
        return tmpId;
    }

    @SuppressLint({"ApplySharedPref", "HardwareIds"})
    private String loadOrCreateDeviceId() {
        String id = null;
        // On the first call the id is derived and stored; every later call reads the stored value,
        // so the id stays fixed even if the android id changes.
        if (!this.prefs.contains("DeviceId")) {
            try {
                id = this.androidId;
                if (id == null || id.length() <= 0) {
                    id = createRandomId();
                } else {
                    // Hashing the android id gives the same device id again whenever the
                    // preferences are cleared but the android id stays the same.
                    id = ValueUtils.md5(id);
                }
                // commit() writes synchronously, so the next call under the lock already sees the
                // key.
                this.prefs.edit().putString("DeviceId", id).commit();
            } catch (Exception e) {
                Log.e("IdentityPlugin", "Cannot store device id");
                // Nothing is stored here, so the next call tries again; a missing android id is
                // replaced by a random one, so that retry hashes it instead.
                if (this.androidId == null || this.androidId.isEmpty()) {
                    this.androidId = createRandomId();
                }
            }
        } else {
            id = this.prefs.getString("DeviceId", "device_id_missing");
        }
        return id;
    }

    public String getFriendlyName() {
        String friendlyName = "";
        try {
            BluetoothAdapter myDevice = BluetoothAdapter.getDefaultAdapter();
            if (myDevice != null) {
                friendlyName = myDevice.getName();
            }
            // Whitespace is removed and " f" is put in front, e.g. "My Phone" gives " fMyPhone";
            // there is no segment when there is no adapter or no name.
            return friendlyName != null && !friendlyName.isEmpty() ? " f" + friendlyName.replaceAll("\\s+", "") : "";
        } catch (Exception e) {
            Log.e("IdentityPlugin", "Exception in friendlyname:", e);
            return "";
        }
    }

    public String getDeviceId() {
        String loadOrCreateDeviceId;
        synchronized (lock) {
            loadOrCreateDeviceId = loadOrCreateDeviceId();
        }
        return loadOrCreateDeviceId;
    }

    /**
     * A random UUID made on first use and kept in the "DeviceId" preferences under "Guid".
     */
    public String getGuid() {
        synchronized (lock) {
            String guid = this.prefs.getString("Guid", null);
            if (guid == null) {
                guid = UUID.randomUUID().toString();
                this.prefs.edit().putString("Guid", guid).commit();
            }
            return guid;
        }
    }

    /**
     * A random 256-bit key as hex, made on first use and kept in the "DeviceId" preferences under
     * "Key".
     */
    public String getKey() {
        synchronized (lock) {
            String key = this.prefs.getString("Key", null);
            if (key == null) {
                byte[] bytes = new byte[32];
                new SecureRandom().nextBytes(bytes);
                key = ValueUtils.toHex(bytes);
                this.prefs.edit().putString("Key", key).commit();
            }
            return key;
        }
    }

    public String getDeviceModel() {
        String res = "";
        try {
            res = Build.MANUFACTURER + "," + Build.MODEL;
            // Because of the comma, res is never empty and the prefix is always added, e.g. "Acme"
            // and "X 1" give " mAcme,X_1".
            if (!res.isEmpty()) {
                res = res.replaceAll("\\s", "_");
                res = " m" + res;
            }
        } catch (SecurityException e) {
            Log.e("IdentityPlugin", "Cannot read phone manufacturer and/or model");
        }
        return res;
    }

    private String getNetworkType() {
        String network = "";
        try {
            ConnectivityManager cm = this.connectivityManager;
            NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
            if (activeNetwork != null) {
                // Only wifi and mobile map to a segment; any other network type, or no active
                // network, gives "".
                String type = activeNetwork.getTypeName().toLowerCase();
                if (type.equals("wifi")) {
                    network = " NWLAN";
                } else if (type.equals("mobile")) {
                    network = " NCellular";
                }
            }
        } catch (SecurityException e) {
            Log.e("IdentityPlugin", "No rights to read NetworkInfo");
        }
        return network;
    }

    /**
     * Segments are concatenated in a fixed order, e.g. "dA<id> mAcme,X_1 NWLAN fMyPhone
     * v<version>". Any empty segment is simply absent, and a null id drops the "dA" part.
     */
    public String buildIdentifier() {
        String deviceId = "";
        synchronized (lock) {
            String id = getDeviceId();
            if (id != null) {
                deviceId = deviceId + "dA" + id;
            }
            String deviceId2 = deviceId + getDeviceModel();
            String deviceId3 = deviceId2 + getNetworkType();
            String deviceId4 = deviceId3 + getFriendlyName();
            deviceId = deviceId4 + (" v" + AppInfo.version.replaceAll("\\s+", ""));
        }
        return deviceId;
    }
}
