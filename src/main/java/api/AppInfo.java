package api;

import android.Manifest;
import android.os.Build;

import java.util.HashMap;

/**
 * Version strings sent with requests (the app's version name, set by SignatureBuilder.init, and the
 * Android release) and the request codes used when asking for permissions, in both directions.
 */
public final class AppInfo {
    public static String version = "";
    public static final String androidVersion = Build.VERSION.RELEASE;
    public static final String osVersion = androidVersion;
    public static final HashMap<String, Integer> permissionRequestCodes = new HashMap<>();
    public static final HashMap<Integer, String> permissionsByRequestCode = new HashMap<>();

    static {
        addPermission(Manifest.permission.ACCESS_FINE_LOCATION, 1);
        addPermission(Manifest.permission.ACCESS_COARSE_LOCATION, 2);
        addPermission(Manifest.permission.CAMERA, 3);
    }

    private AppInfo() {
    }

    private static void addPermission(String permission, int code) {
        permissionRequestCodes.put(permission, code);
        permissionsByRequestCode.put(code, permission);
    }
}
