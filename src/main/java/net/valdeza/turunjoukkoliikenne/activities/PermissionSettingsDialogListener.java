package net.valdeza.turunjoukkoliikenne.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import common.map.marker.util.ErrorLogger;

final class PermissionSettingsDialogListener implements DialogInterface.OnClickListener {
    final PermissionsCameraActivity activity;

    PermissionSettingsDialogListener(PermissionsCameraActivity permissionsActivity) {
        this.activity = permissionsActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {

            // finish only takes effect after this handler returns, so the activity can still start
            // the settings page below.
            activity.finish();

            // The data URI is "package:" followed by getPackageName(), which makes the settings
            // page show this app. NEW_TASK opens it in its own task.
            Intent intent = new Intent(
                    "android.settings.APPLICATION_DETAILS_SETTINGS",
                    Uri.parse(ErrorLogger.startBuilder("package:").append(activity.getPackageName()).toString())
            );
            intent.addCategory("android.intent.category.DEFAULT");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            activity.startActivity(intent);

        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            activity.finish();
        }
    }
}
