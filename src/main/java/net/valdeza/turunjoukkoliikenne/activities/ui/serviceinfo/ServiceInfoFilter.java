package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import a.g.j.b_2;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Case-insensitive substring filter over the subjects of a SubjectSearchAdapter.
 */
class ServiceInfoFilter extends Filter {
    final SubjectSearchAdapter adapter;

    ServiceInfoFilter(SubjectSearchAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint)
    {
        FilterResults results = new FilterResults();
        List<b_2> filteredList = new ArrayList<>();
        // The first filter keeps a snapshot of the full item list. Later filters search that full
        // set, not the last result.
        if (adapter.allSubjects == null) {
            adapter.allSubjects = new ArrayList(adapter.items);
        }
        // Null or empty text restores every subject.
        if (constraint == null || constraint.length() == 0) {

            results.count = adapter.allSubjects.size();
            results.values = adapter.allSubjects;

        } else {

            String filterPattern = constraint.toString().toLowerCase();

            for (b_2 pair : (List<b_2>) adapter.allSubjects) {
                // Matches on each entry's b_3 text. Example: "Bus" matches an entry whose b_3
                // contains "bus".
                if (((String) pair.b_3).toLowerCase(Locale.getDefault()).contains(filterPattern.toString())) {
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
        adapter.items = (List) results.values;
        adapter.notifyDataSetChanged();
    }


}
