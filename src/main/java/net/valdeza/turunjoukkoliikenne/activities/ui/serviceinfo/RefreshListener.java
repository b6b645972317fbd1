/*
 * Forwards a swipe-to-refresh in ServiceAlertsFragment to the fragment's listener, which must
 * implement FragmentCallback. Nothing happens when no listener is set.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final ServiceAlertsFragment owner;

    RefreshListener(ServiceAlertsFragment outerThis) {
        owner = outerThis;
    }

    @Override
    public void onRefresh() {
        if (this.owner.listener != null) {
            ((FragmentCallback) this.owner.listener).onCallback();
        }
    }
}
