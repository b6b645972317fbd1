/*
 * Result callback for a fragment action: it clears the fragment's busy flag and then triggers a
 * product refresh that skips the cache. On success the refresh is broadcast at once. On error an
 * error dialog is shown first, and its button broadcasts the refresh.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import api.callback.ResultCallback;
import api.model.PurchaseResult;

import net.valdeza.turunjoukkoliikenne.dialogs.DialogUtils;
import net.valdeza.turunjoukkoliikenne.utils.FormatUtils;
import net.payiq.tickets.R;

class FragmentRetryCallback implements ResultCallback {
    final ProductsListFragment fragment;

    FragmentRetryCallback(ProductsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onResult(PurchaseResult purchaseResult) {
        fragment.mBusy = false;
        fragment.broadcastRefresh("force_skip_cache", true);
        return true;
    }

    @Override
    public boolean onError(PurchaseResult purchaseResult) {
        fragment.mBusy = false;
        // When the fragment is detached from its activity, no dialog appears and so no refresh is
        // broadcast, but the busy flag is still cleared.
        if (fragment.getActivity() != null) {
            String string = fragment.getActivity().getResources().getString(R.string.dlg_common_title_error);
            String errorMessage = FormatUtils.getErrorMessage(purchaseResult, fragment.getActivity());
            DialogUtils.showDialog(fragment.getActivity().getSupportFragmentManager(), string, errorMessage,
                    (dialog, which) -> fragment.broadcastRefresh("force_skip_cache", true));
        }
        return true;
    }
}
