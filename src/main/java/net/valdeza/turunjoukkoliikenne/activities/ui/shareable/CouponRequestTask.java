/*
 * Runnable posted by postCodeRequest that starts one coupon redemption on the main thread, marks
 * the view model as fetching and hands the result to a CouponCallback.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.shareable;

import api.PaymentManager;
import api.purchase.SettingsStore;

class CouponRequestTask implements Runnable {
    final ShareableViewModel viewModel;
    final String shareCode;

    CouponRequestTask(ShareableViewModel viewModel, String shareCode) {
        this.viewModel = viewModel;
        this.shareCode = shareCode;
    }

    @Override
    public void run() {
        // A second task posted while a request is running does nothing.
        if ((!viewModel.busy) && (!viewModel.requestInFlight)) {
            viewModel.requestInFlight = true;
            viewModel.statusLiveData.setValue(ShareableViewModel.stateFetching);

            SettingsStore settings = PaymentManager.getInstance().getSettingsStore();

            settings.redeemCode("consumer_str_coupon", shareCode, new CouponCallback(viewModel));
        }
    }
}
