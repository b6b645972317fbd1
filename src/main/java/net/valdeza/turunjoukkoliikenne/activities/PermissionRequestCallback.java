package net.valdeza.turunjoukkoliikenne.activities;

import androidx.core.app.ActivityCompat;

import api.AppInfo;
import api.callback.ResultCallback;
import api.model.PurchaseResult;

final class PermissionRequestCallback implements ResultCallback {
    final PermissionsCameraActivity activity;

    /**
     * The second argument is not stored.
     */
    PermissionRequestCallback(PermissionsCameraActivity activity, PermissionRequestHandler requestCallback) {
        this.activity = activity;
    }

    @Override
    public boolean onResult(PurchaseResult result) {
        // The result data must be a permission name with an entry in permissionRequestCodes. The
        // mapped value is used as the request code.
        Object object = result.getData();

        Integer permission = (Integer) AppInfo.permissionRequestCodes.get((String) object);

        ActivityCompat.requestPermissions(activity, new String[]{(String) object}, permission);

        return false;
    }

    @Override
    public boolean onError(PurchaseResult purchaseResult) {
        return false;
    }
}
