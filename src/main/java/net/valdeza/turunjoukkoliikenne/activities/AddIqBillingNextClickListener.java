package net.valdeza.turunjoukkoliikenne.activities;

import android.view.View;

import net.valdeza.turunjoukkoliikenne.utils.ClickListenerBase;

/**
 * Forwards clicks to the activity's next handler through ClickListenerBase's onClicked hook.
 */
class AddIqBillingNextClickListener extends ClickListenerBase {

    final AddIqBillingActivity activity;

    AddIqBillingNextClickListener ( AddIqBillingActivity activity ) {
        this.activity = activity;
    }

    @Override
    public void onClicked ( View view ) {
        activity.onNextClick ( view );
    }
}
