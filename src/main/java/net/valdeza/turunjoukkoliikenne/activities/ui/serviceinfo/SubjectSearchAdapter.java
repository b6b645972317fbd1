/*
 * Lists the values of the requested tag groups from the cached alerts.json as checkable rows. Each
 * row is a (value key, localized title) pair, the rows are sorted by title, and a row's checkbox
 * is ticked when its key is in selectedIds. The constructor builds the list, onBindViewHolder
 * fills the rows, and filtering is handed to a ServiceInfoFilter built on this adapter. An empty
 * list still shows one row, carrying the no_content text instead of a checkbox.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import net.valdeza.turunjoukkoliikenne.utils.LocaleHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import api.client.ApiClient;

import common.map.marker.util.ErrorLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.payiq.tickets.R;

import org.json.JSONObject;

public class SubjectSearchAdapter extends RecyclerView.Adapter implements Filterable {
    TextCallback callback;

    /**
     * items is the list on screen; after the constructor it is the same list object as
     * allSubjects.
     */
    List items;
    List allSubjects;
    private JSONObject alertsJson;
    List selectedIds;

    /**
     * Reads alerts.json only on the first call; later calls return the cached object.
     */
    private JSONObject getAlerts() {
        if (alertsJson == null) {
            alertsJson = ApiClient.getInstance().loadJson(ApiClient.getInstance().getFile("alerts.json"));
        }
        return alertsJson;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        CategoryViewHolder catViewHolder = (CategoryViewHolder) holder;

        // This row exists only because getItemCount reports 1 when items is empty.
        if (items.size() == 0) {
            catViewHolder.keyText.setText(catViewHolder.itemView.getContext().getString(R.string.no_content));
            catViewHolder.keyText.setVisibility(View.VISIBLE);
            catViewHolder.checkBox.setVisibility(View.GONE);
        } else {
            Pair subjectEntry = (Pair) items.get(i);

            catViewHolder.checkBox.setVisibility(View.VISIBLE);
            catViewHolder.keyText.setVisibility(View.GONE);

            // Handle key,value pairs normally using their object ids.
            String subjectValue = (String) subjectEntry.first;
            String subjectTitle = (String) subjectEntry.second;

            // The key is placed in keyText, which is hidden for these rows; the visible text is
            // the title on the checkbox.
            catViewHolder.keyText.setText(subjectValue);
            catViewHolder.checkBox.setText(subjectTitle);

            // Membership is checked against the adapter's selectedIds list, so a change to that
            // list shows up the next time the row is bound.
            boolean selected = catViewHolder.adapter.selectedIds.contains(subjectValue);

            CheckBox checkBox = catViewHolder.checkBox;
            if (selected) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view type is itself a layout resource id (see getItemViewType), so it is inflated
        // directly.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(i, viewGroup, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return new CategoryViewHolder(this, view);
    }

    public SubjectSearchAdapter(TextCallback callback, List subjectIds, List selectedTags) {
        String subjectString;

        items = new ArrayList();
        allSubjects = new ArrayList();
        this.selectedIds = selectedTags;
        this.callback = callback;
        alertsJson = getAlerts();

        final String localeCode = LocaleHelper.getLanguage();
        // tag_groups maps each group id to an object whose "values" maps value keys to objects of
        // language code → title.
        JSONObject jsonObject = alertsJson != null ? alertsJson.optJSONObject("tag_groups") : null;
        String msg = "subjects " + subjectIds;
        // With exactly one group, all its values are listed; with none or several groups, only
        // values already in selectedTags are kept.
        boolean showSelectedOnly = subjectIds.size() != 1;
        Iterator it = subjectIds.iterator();
        while (it.hasNext()) {
            String subject = (String) it.next();

            JSONObject sub = jsonObject != null ? jsonObject.optJSONObject(subject) : null;

            if (sub != null) {
                try {
                    JSONObject values = sub.optJSONObject("values");
                    Iterator<String> keyIterator = values.keys();

                    while (keyIterator.hasNext()) {
                        String nextKey = keyIterator.next();

                        if (showSelectedOnly) {
                            if (!selectedTags.contains(nextKey)) {
                                continue;
                            }

                            JSONObject subjectValue = values.getJSONObject(nextKey);
                            // Title fallback order: the current language code, then the string
                            // under the first key the object's iterator returns, then the value
                            // key itself; for example, {"fi":"Bussit"} with language "en" gives
                            // "Bussit", and {} gives the key.
                            String subjectString2 = subjectValue.optString(localeCode, "");
                            if (subjectString2.isEmpty() && subjectValue.keys().hasNext()) {
                                subjectString2 = subjectValue.optString(subjectValue.keys().next());
                            }
                            if (subjectString2.isEmpty()) {
                                subjectString2 = nextKey;
                            }
                            allSubjects.add(new Pair(nextKey, subjectString2));
                        } else {
                            JSONObject subjectValue = values.getJSONObject(nextKey);
                            subjectString = subjectValue.optString(localeCode, "");
                            if (subjectString.isEmpty() && subjectValue.keys().hasNext()) {
                                subjectString = subjectValue.optString(subjectValue.keys().next());
                            }
                            if (subjectString.isEmpty()) {
                                subjectString = nextKey;
                            }

                            allSubjects.add(new Pair(nextKey, subjectString));
                        }
                    }
                } catch (Exception ex) {
                    // An exception skips the rest of that group's values; pairs added before it
                    // stay in the list.
                    ErrorLogger.logException("", ex, "SiSearchAdapter");
                }
            }
        }
        Collections.sort(allSubjects, (obj1, obj2) -> {
            // Titles are compared with String.compareTo, so the order is case-sensitive; two null
            // titles compare as equal.
            if (obj2 == null && obj1 == null || ((Pair) obj2).second == null && ((Pair) obj1).second == null) {
                return 0;
            }
            return ((String) ((Pair) obj1).second).compareTo((String) ((Pair) obj2).second);
        });
        items = allSubjects;
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new ServiceInfoFilter(this);
    }

    @Override
    public int getItemCount() {
        // Reports one row for an empty list so the no_content placeholder is shown.
        if (items.size() == 0) {
            return 1;
        }
        return items.size();
    }

    @Override
    public int getItemViewType(int i) {
        // Only one view type exists, and its value is the layout that onCreateViewHolder inflates.
        return R.layout.list_item_si_subject_search_item;
    }
}
