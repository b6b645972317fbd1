package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import androidx.appcompat.widget.r2;

/**
 * a filters the current adapter with the query text. b only consumes the event.
 */
class SearchQueryListener implements r2 {

    final ServiceInfoSearchActivity activity;

    SearchQueryListener(ServiceInfoSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean a(String query) {
        // With no adapter yet, the query is ignored.
        if(activity.adapter != null) {
            new ServiceInfoFilter(activity.adapter).filter(query);
        }
        return true;
    }

    @Override
    public boolean b(String queryText) {

        return true;
    }
}
