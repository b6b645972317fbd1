/*
 * Holds the redemption state for ShareableActivity: the status, the last response and the
 * invalid-login flag. The helper classes in this package read and write its package-private fields
 * directly. Requests go to a main-looper handler with a 200 ms delay: first a coupon redemption
 * and, if that is accepted, a transaction reload.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.shareable;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import api.PaymentManager;
import api.model.PurchaseResult;

public class ShareableViewModel extends ViewModel {
    /**
     * Status values published through statusLiveData. stateNoState is the initial value and
     * matches no case in the activity's observer.
     */
    public static final int stateNoState = 2;
    public static final int stateSuccess = 4;
    public static final int stateFetching = 3;
    public static final int stateError = -1;
    public static final int stateRejected = -2;
    private MutableLiveData invalidLoginLiveData;
    private MutableLiveData responseLiveData;
    PurchaseResult lastResponse = null;
    final MutableLiveData statusLiveData = new MutableLiveData();
    boolean busy = false;
    /**
     * Because it uses the main looper, the posted tasks run on the main thread, where their
     * setValue calls are allowed.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    boolean requestInFlight = false;


    private Runnable pendingTask;

    /**
     * Called by CouponCallback on accept. It reloads the user and returns without scheduling
     * anything if no user exists.
     */
    static void reloadTransactions(ShareableViewModel viewModel) {
        PaymentManager.getInstance().getSettingsStore().loadUser();

        if (!PaymentManager.getInstance().getSettingsStore().hasUser()) {
            Log.e("ShareableVM", "No user exists when reloading transactions!");
            return;
        }

        viewModel.pendingTask = new TransactionsReloadTask(viewModel);
        viewModel.handler.postDelayed(viewModel.pendingTask, 200);
    }

    public ShareableViewModel() {
    }

    public void postCodeRequest(String shareCode) {
        PaymentManager.getInstance().getSettingsStore().loadUser();

        if (!PaymentManager.getInstance().getSettingsStore().hasUser()) {
            Log.e("ShareableVM", "No user exists when postCodeRequest!");
            return;
        }

        // pendingTask keeps only the latest task. An earlier posted task is not removed and still
        // runs, so the in-flight guard decides which one sends a request.
        pendingTask = new CouponRequestTask(this, shareCode);
        handler.postDelayed(pendingTask, 200);
    }

    public PurchaseResult getLastResponse() {
        return lastResponse;
    }

    public MutableLiveData getStatusLiveData() {
        // Seeds stateNoState on first access, so this read never returns null.
        if (statusLiveData.getValue() == null) {
            statusLiveData.setValue(stateNoState);
        }

        return statusLiveData;
    }

    public MutableLiveData getInvalidLoginLiveData() {
        if (invalidLoginLiveData == null) {
            invalidLoginLiveData = new MutableLiveData();
        }

        return invalidLoginLiveData;
    }

    public MutableLiveData getResponseLiveData() {
        if (responseLiveData == null) {
            responseLiveData = new MutableLiveData();
        }

        return responseLiveData;
    }
}
