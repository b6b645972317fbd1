package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import androidx.appcompat.widget.SearchView;

/**
 * onQueryTextChange filters the current adapter with the query text. onQueryTextSubmit only consumes the event.
 */
class SearchQueryListener implements SearchView.OnQueryTextListener {

    final ServiceInfoSearchActivity activity;

    SearchQueryListener(ServiceInfoSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // With no adapter yet, the query is ignored.
        if(activity.adapter != null) {
            new ServiceInfoFilter(activity.adapter).filter(query);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String queryText) {

        return true;
    }
}
