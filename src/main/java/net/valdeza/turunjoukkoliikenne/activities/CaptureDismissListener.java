/*
 * On dismissal of the dialog, clears the capture screen's permission-requested flag, finishes that
 * screen and opens the system app-details settings page for this package.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class CaptureDismissListener implements DialogInterface.OnDismissListener
{
    final CaptureActivity captureActivity;

    CaptureDismissListener(CaptureActivity activity)
    {
        captureActivity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        captureActivity.permissionRequested = false;
        captureActivity.finish();

        // The URI is "package:" followed by the package name, which selects this app's own details
        // page.
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + captureActivity.getPackageName()));

        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        captureActivity.startActivity(intent);
    }
}
