/*
 * Result callback bound to a PermissionFragment. A completed result is only logged; an error is
 * logged with its code and message and shown in an error dialog through the fragment's activity.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import api.callback.ResultCallback;
import api.model.PurchaseResult;

import net.valdeza.turunjoukkoliikenne.dialogs.DialogUtils;

class PermissionCallback implements ResultCallback {

    final PermissionFragment fragment;

    PermissionCallback(PermissionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onResult(PurchaseResult result) {
        Log.e("PermissionsFragment", "setSecurityWarningCallback - onComplete");
        return false;
    }

    /**
     * No dialog appears once the fragment has no activity; both callbacks return false in every
     * case.
     */
    @Override
    public boolean onError(PurchaseResult result) {
        int status = result.getErrorCode();
        String message = result.getMessage();
        Log.e(
                "PermissionsFragment",
                "setSecurityWarningCallback - onError "
                + String.format( "%d", status ) + " : " + message);
        FragmentActivity activity = fragment.getActivity();
        if ( activity != null ) {
            DialogUtils.showErrorDialog(
                    activity.getSupportFragmentManager(),
                    "ErrorCode : " + status,
                    message);
        }
        return false;
    }
}
