package net.valdeza.turunjoukkoliikenne.activities;

import android.view.View;

import net.valdeza.turunjoukkoliikenne.utils.ClickListenerBase;

/**
 * Forwards clicks to the activity's next handler through ClickListenerBase's onAction hook.
 */
class AddIqBillingNextClickListener extends ClickListenerBase {

    final AddIqBillingActivity activity;

    AddIqBillingNextClickListener ( AddIqBillingActivity activity ) {
        this.activity = activity;
    }

    @Override
    public void onAction ( View view ) {
        activity.onNextClick ( view );
    }
}
