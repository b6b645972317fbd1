/*
 * Runnable that finishes the given AppStartActivity only when its created flag is set, and logs
 * any exception from finishing instead of throwing it.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.util.Log;

class FinishActivityTask implements Runnable {
    final AppStartActivity activity;

    FinishActivityTask(AppStartActivity ctx){
        activity = ctx;
    }

    @Override
    public void run() {
        try {
            if (activity.created){
                activity.finish();
            }
        } catch (Exception exception) {
            Log.e("AppStart", "Exception in finishing appStart");
        }
    }
}
