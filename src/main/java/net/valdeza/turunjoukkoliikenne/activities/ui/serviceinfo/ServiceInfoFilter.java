/*
 * Filters a SubjectSearchAdapter's entries by text. On the first run the adapter's current items
 * are copied into allSubjects, which then serves as the unfiltered source for every later query.
 * performFiltering builds the matching list on a worker thread, and publishResults hands it to the
 * adapter and refreshes the list.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import androidx.core.util.Pair;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class ServiceInfoFilter extends Filter {
    final SubjectSearchAdapter adapter;

    ServiceInfoFilter(SubjectSearchAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint)
    {
        FilterResults results = new FilterResults();
        List<Pair> filteredList = new ArrayList<>();
        // The snapshot is taken only once, so a list already narrowed by an earlier query never
        // becomes the base for the next one.
        if (adapter.allSubjects == null) {
            adapter.allSubjects = new ArrayList(adapter.items);
        }
        // A null or empty query gives back the full snapshot.
        if (constraint == null || constraint.length() == 0) {

            results.count = adapter.allSubjects.size();
            results.values = adapter.allSubjects;

        } else {

            // The pattern is lowercased with the default locale, as each entry's text is below, so
            // the match ignores case.
            String filterPattern = constraint.toString().toLowerCase();

            for (Pair pair : (List<Pair>) adapter.allSubjects) {
                // Matches on each entry's second text. Example: "Bus" matches an entry whose second
                // contains "bus".
                if (((String) pair.second).toLowerCase(Locale.getDefault()).contains(filterPattern.toString())) {
                    filteredList.add(pair);
                }
            }
            results.count = filteredList.size();
            results.values = filteredList;
        }
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // Runs on the UI thread, where the adapter's items are replaced and the list is redrawn.
        adapter.items = (List) results.values;
        adapter.notifyDataSetChanged();
    }


}
