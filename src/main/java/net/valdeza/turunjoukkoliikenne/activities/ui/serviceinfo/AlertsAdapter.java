package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.valdeza.turunjoukkoliikenne.utils.LocaleHelper;
import net.payiq.tickets.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The alerts of the alerts document ("alerts": [{"title", "message", "tags", "startTime",
 * "image"}...]) that carry at least one of the selections among their tags, sorted by the sort
 * keys (AlertOrderComparator). A last, empty row always follows the alerts, so a count of one
 * means no alerts. At most one row is expanded (selectedPosition, -1 for none).
 */
public class AlertsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int FOOTER = 0;

    final ItemActionListener itemListener;
    int selectedPosition = -1;
    List<String> sortKeys = new ArrayList<>();
    private final ArrayList<JSONObject> allAlerts = new ArrayList<>();
    private final ArrayList<JSONObject> alerts = new ArrayList<>();
    /** Null shows every alert. */
    private List selections = null;

    public AlertsAdapter(ItemActionListener listener) {
        this.itemListener = listener;
    }

    /**
     * Replaces the alerts with those of the document.
     */
    public void addAlerts(JSONObject response) {
        allAlerts.clear();
        JSONArray list = response != null ? response.optJSONArray("alerts") : null;
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject alert = list.optJSONObject(i);
                if (alert != null) {
                    allAlerts.add(alert);
                }
            }
        }
        update();
    }

    public void setSelections(List list) {
        selections = list;
        update();
    }

    public void setSortOrder(List list) {
        synchronized (this) {
            sortKeys = new ArrayList<String>(list);
        }
        update();
    }

    /**
     * Whether a shown alert carries the tag.
     */
    public boolean hasAlertsFor(String tag) {
        for (JSONObject alert : alerts) {
            if (matchesSubject(alert, tag)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the alert's "tags" array holds the subject.
     */
    boolean matchesSubject(JSONObject alert, String subject) {
        JSONArray tags = alert.optJSONArray("tags");
        if (tags != null) {
            for (int i = 0; i < tags.length(); i++) {
                if (tags.optString(i).equals(subject)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Filters by the selections, sorts (stable, so equal alerts keep the document order) and
     * collapses the expanded row.
     */
    private void update() {
        alerts.clear();
        for (JSONObject alert : allAlerts) {
            if (selections == null) {
                alerts.add(alert);
                continue;
            }
            Iterator it = selections.iterator();
            while (it.hasNext()) {
                if (matchesSubject(alert, String.valueOf(it.next()))) {
                    alerts.add(alert);
                    break;
                }
            }
        }
        Collections.sort(alerts, new AlertOrderComparator(this));
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * A text of the document: a plain string, or an object of translations from which the
     * current language is taken, else the first one.
     */
    static String localized(Object value) {
        if (value instanceof JSONObject) {
            JSONObject texts = (JSONObject) value;
            String text = texts.optString(LocaleHelper.getLanguage(), "");
            if (text.isEmpty() && texts.keys().hasNext()) {
                text = texts.optString(texts.keys().next());
            }
            return text;
        }
        return value != null && value != JSONObject.NULL ? value.toString() : "";
    }

    @Override
    public int getItemCount() {
        return alerts.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < alerts.size() ? R.layout.list_item_si_alert : FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == FOOTER) {
            View footer = new View(parent.getContext());
            int height = (int) (48 * parent.getResources().getDisplayMetrics().density);
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            return new RecyclerView.ViewHolder(footer) { };
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return new SelectionHolder(this, view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SelectionHolder) {
            ((SelectionHolder) holder).bind(position, alerts.get(position));
        }
    }
}
