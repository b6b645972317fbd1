/*
 * Orders alert JSON objects by the adapter's sort keys. Keys are tried in order, and the first key
 * matched by exactly one of the two alerts puts that alert first; alerts that tie on every key
 * compare equal.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

class AlertOrderComparator implements Comparator {
    final AlertsAdapter adapter;

    AlertOrderComparator(AlertsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int compare(Object o1, Object o2) {
        JSONObject a1 = (JSONObject) o1;
        JSONObject a2 = (JSONObject) o2;
        int score = 0;

        List<String> sortKeys = new ArrayList<>();

        synchronized(this) {
            sortKeys  = new ArrayList(adapter.sortKeys);
        }

        // Example: with keys [SERVICE_BUS, CATEGORY_EMERGENCY], if a1 matches only the emergency
        // key and a2 matches bus, the bus key decides and 1 is returned.
        for (String topic: sortKeys) {
            boolean has1 = adapter.matchesSubject(a1, topic);
            boolean has2 = adapter.matchesSubject(a2, topic);

            if (has1 && !has2) {
                score = -1;
                break;
            } else if (!has1 && has2) {
                score = 1;
                break;
            }
        }
        return score;
    }
}
