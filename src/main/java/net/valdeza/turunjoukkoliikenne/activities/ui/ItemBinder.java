/*
 * Contract for binding a TicketItem together with a JSONObject onto two views.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import android.view.View;

import org.json.JSONObject;

public interface ItemBinder {
    void bind(TicketItem ticketItem, JSONObject jSONObject, View view, View view2);
}
