package net.valdeza.turunjoukkoliikenne.activities.ui;

import androidx.lifecycle.Observer;

/**
 * Each new transactions result from the view model goes through handleTransaction: the ticket
 * notification, the products tab and the shop are updated from it.
 */
class ResultDataObserver implements Observer<Object> {
    final MainActivity activity;

    ResultDataObserver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Object result) {
        activity.handleTransaction(null, activity.fastLogin);
    }
}
