/*
 * View holder for one line of a travel card, created by TravelcardListAdapter from the
 * list_item_travelcard_line layout. The constructor looks up the views once. It keeps as fields
 * the five views that the adapter's onBindViewHolder writes: the time and value rows, their text
 * views, and the description.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.payiq.tickets.R;

public class TravelcardLineViewHolder extends RecyclerView.ViewHolder {
    final TextView cardTimeText;
    final TableRow cardTimeRow;
    final TableRow cardValueRow;
    final TextView cardDescription;
    final TextView cardValueText;

    TravelcardLineViewHolder ( TravelcardListAdapter adapter, View view ) {
        super ( view );

        final TextView cardTimeLabel = view.findViewById ( R.id.card_time_label );
        // Each lookup relies on the inflated layout having the id. A missing id gives null, which
        // surfaces only when binding uses that field.
        cardTimeText = ( (TextView) view.findViewById ( R.id.card_time_text ) );
        final TextView cardValueLabel = view.findViewById ( R.id.card_value_label );
        cardValueText = ( (TextView) view.findViewById ( R.id.card_value_text ) );
        cardTimeRow = (TableRow) view.findViewById ( R.id.card_time_row );
        cardValueRow = (TableRow) view.findViewById ( R.id.card_value_row );
        final TextView selectedText = ( (TextView) view.findViewById ( R.id.selected_text ) );
        final View separator = view.findViewById ( R.id.separator );
        cardDescription = ( (TextView) view.findViewById ( R.id.card_description ) );
    }
}
