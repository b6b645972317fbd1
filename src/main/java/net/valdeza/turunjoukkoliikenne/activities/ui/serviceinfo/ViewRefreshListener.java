/*
 * Forwards a swipe-to-refresh in ServiceInfoFragment to the fragment's listener, which must
 * implement FragmentCallback. Nothing happens when no listener is set.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

class ViewRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final ServiceInfoFragment owner;

    ViewRefreshListener(ServiceInfoFragment outerThis) {
        owner = outerThis;
    }

    @Override
    public void onRefresh() {
        if (owner.listener != null) {
            ((FragmentCallback) owner.listener).onCallback();
        }
    }
}
