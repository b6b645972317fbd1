/*
 * Once the listener completes, it restarts the app by opening AppStartActivity in a new task that
 * replaces the current one, and it always reports true.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import android.content.Intent;

import sdk.core.api.listener.ResultListener;

import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;

class RestartAppCallback implements ResultListener {
    final WebShopFragment fragment;

    RestartAppCallback(WebShopFragment webShopFragment) {
        this.fragment = webShopFragment;
    }

    @Override
    public boolean onComplete() {
        Intent intent = new Intent(this.fragment.getActivity(), AppStartActivity.class);
        // AppStartActivity receives stage 13 under the "appStartActivityNextStage" extra.
        intent.putExtra("appStartActivityNextStage", 13);
        // single top and clear task, which needs new task
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        this.fragment.startActivity(intent);
        return true;
    }
}
