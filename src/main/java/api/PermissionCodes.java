package api;

import java.util.HashMap;

/**
 * Permission name to request code, as PaymentManager.requestPermission passes it to the system;
 * the same map as AppInfo.permissionRequestCodes.
 */
final class PermissionCodes {
    static final HashMap<String, Integer> requestCodes = AppInfo.permissionRequestCodes;

    private PermissionCodes() {
    }
}
