/*
 * Sends the user back to the app start screen at stage 7 when a reconnect completes, then clears
 * the web shop fragment's relogin-prompt flag, which it reaches through the retry listener that
 * created it.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import android.content.Intent;

import sdk.core.api.listener.ResultListener;

import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;

class AppStartCallback implements ResultListener {
    AppStartCallback(ConnectionRetryListener2 connectionRetryListener) {
        this.owner = connectionRetryListener;
    }

    final ConnectionRetryListener2 owner;

    @Override
    public boolean onComplete() {
        Intent intent = new Intent(owner.owner.getActivity(), AppStartActivity.class);
        intent.putExtra("appStartActivityNextStage", 7);
        // SINGLE_TOP reuses an AppStartActivity already at the top of the task instead of stacking
        // a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        owner.owner.startActivity(intent);
        owner.owner.reloginPromptShown = false;
        return true;
    }
}
