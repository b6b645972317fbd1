/*
 * Observes purchase results for MainActivity and reacts only to failures. The state string is
 * mapped to a code. Accepted and pending results are ignored. Rejected or errored results are
 * shown through ErrorDialogHelper, and an error also sets the activity's reloadTransactions flag.
 * Any exception, including one from a null result or state, is caught and logged.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import android.util.Log;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import api.error.ErrorMapper;
import api.model.PurchaseResult;

import net.valdeza.turunjoukkoliikenne.utils.ErrorDialogHelper;

class LoginStateObserver implements Observer<PurchaseResult> {
    final MainActivity activity;

    LoginStateObserver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(PurchaseResult purchaseResult) {
        try {
            // A null state makes the switch below throw NullPointerException, which the catch at
            // the end logs.
            String status = purchaseResult.getState();
            // 0 accept, 1 pending, 2 reject, 3 error
            int state = -1;
            switch (status) {
                case "accept":
                    state = 0;
                    break;
                case "reject":
                    state = 2;
                    break;
                case "pending":
                    state = 1;
                    break;
                case "error":
                    state = 3;
                    break;
                default:
                    break;
            }
            if (state != 0 && state != 1) {
                FragmentManager fragmentManager;
                if (state != 2) {
                    if (state != 3) {
                        // An unrecognised state string keeps -1 and stops here with a log line; no
                        // dialog is shown.
                        Log.e("MainActivity", "Error, in middle state.. ? ");
                        return;
                    }
                    // Error code 5 only adds a log line; the flag and the dialog follow for every
                    // error.
                    if (purchaseResult.getErrorCode() == 5) {
                        Log.e("MainActivity", "onComplete. Invalid login");
                    }
                    activity.reloadTransactions = true;
                    fragmentManager = activity.getSupportFragmentManager();
                } else {
                    Log.e("MainActivity", "callback reject: " + ErrorMapper.map(purchaseResult).getMessage());
                    fragmentManager = activity.getSupportFragmentManager();
                }
                ErrorDialogHelper.showError(fragmentManager, activity, purchaseResult);
            }
        } catch (Exception e) {
            Log.e("MainActivity", "onChanged exception", e);
        }
    }
}
