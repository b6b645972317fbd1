package net.valdeza.turunjoukkoliikenne.activities.ui;

import androidx.lifecycle.Observer;

/**
 * Passes the view model's loading state on to the products tab.
 */
class LoadingObserver implements Observer<Object> {
    final MainActivity activity;

    LoadingObserver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Object loading) {
        BaseTicketFragment fragment = activity.getProductsFragment();
        if (fragment != null && loading instanceof Boolean) {
            fragment.setLoading((Boolean) loading);
        }
    }
}
