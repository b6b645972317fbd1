package net.valdeza.turunjoukkoliikenne.activities;

import androidx.core.app.ActivityCompat;

import api.AppInfo;
import payment.sdk.core.listener.ResponseListener;
import payment.sdk.core.model.ServerResponse;

final class PermissionRequestCallback implements ResponseListener {
    final PermissionsCameraActivity activity;

    /**
     * The second argument is not stored.
     */
    PermissionRequestCallback(PermissionsCameraActivity activity, ResponseListener requestCallback) {
        this.activity = activity;
    }

    /**
     * PaymentManager.requestPermission answers here, instead of asking the system, when a
     * rationale is due: this screen is that rationale, so the permission is asked for now.
     */
    @Override
    public void onResponse(ServerResponse response) {
        // The response's permission must be a permission name with an entry in
        // permissionRequestCodes. The mapped value is used as the request code.
        Object object = response.getPermission();

        Integer permission = AppInfo.permissionRequestCodes.get((String) object);

        ActivityCompat.requestPermissions(activity, new String[]{(String) object}, permission);
    }
}
