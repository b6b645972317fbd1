/*
 * Result callback that clears the fragment's busy flag and asks for a cache-skipping product
 * refresh. On success the refresh is broadcast straight away. On error the user first sees an
 * error dialog, and pressing its button broadcasts the refresh.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import api.callback.ResultCallback;
import api.model.PurchaseResult;

import net.valdeza.turunjoukkoliikenne.dialogs.DialogUtils;
import net.valdeza.turunjoukkoliikenne.utils.FormatUtils;
import net.payiq.tickets.R;

class FragmentRetryCallbackAlt implements ResultCallback {
    final ProductsListFragment fragment;

    FragmentRetryCallbackAlt(ProductsListFragment fragment) {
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
        // A fragment without an activity shows no dialog and therefore never broadcasts the
        // refresh; only mBusy is reset.
        if (fragment.getActivity() != null) {
            String string = fragment.getActivity().getResources().getString(R.string.dlg_common_title_error);
            String errorMessage = FormatUtils.getErrorMessage(purchaseResult, fragment.getActivity());
            DialogUtils.showDialog(fragment.getActivity().getSupportFragmentManager(), string, errorMessage,
                    (dialog, which) -> fragment.broadcastRefresh("force_skip_cache", true));
        }
        return true;
    }
}
