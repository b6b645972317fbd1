package net.valdeza.turunjoukkoliikenne.activities;

import android.view.View;
import android.widget.Button;

/**
 * The continue button of the camera permission screen: asks for the camera permission. The
 * screen's answer (granted, denied, rationale) arrives in its onRequestPermissionsResult; the
 * button is held as given and not changed.
 */
final class CameraContinueClickListener implements View.OnClickListener {
    final PermissionsCameraActivity activity;
    final Button button;

    CameraContinueClickListener(PermissionsCameraActivity activity, Button button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        activity.requestCameraPermission();
    }
}
