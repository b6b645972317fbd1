/*
 * View holder for one travel card row, built with a TravelcardAdapter. The constructor finds the
 * card's views once and keeps them as final fields for binding. card is the only public, non-final
 * field. Nothing here assigns it, so it stays null until something sets it.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.payiq.tickets.R;

import org.json.JSONObject;

public class TravelcardViewHolder extends RecyclerView.ViewHolder {
    final TableLayout cardDataTable;
    final TextView cardNumber;
    final TextView cardType;
    final TextView cardNameLabel;
    final Button addNewCardButton;
    final TextView selectedText;
    final TextView useButton;
    final View editDetailsView;
    final View separator;
    public JSONObject card;
    final androidx.recyclerview.widget.RecyclerView cardLines;

    public TravelcardViewHolder(TravelcardAdapter adapter, View view) {
        super(view);

        // Each lookup relies on the inflated layout having the id. A missing id yields null, and
        // the cast still passes, so a failure shows only when that field is used.
        cardDataTable = ( (TableLayout) view.findViewById(R.id.card_data_table) );
        cardNumber = ( (TextView) view.findViewById(R.id.card_number) );
        cardType = ( (TextView) view.findViewById(R.id.card_type) );
        cardNameLabel = ( (TextView) view.findViewById(R.id.card_name_label) );

        final TextView cardTimeLabel = view.findViewById(R.id.card_time_label);
        final TextView cardTimeText = ( (TextView) view.findViewById(R.id.card_time_text) );
        final TextView cardValueLabel = view.findViewById(R.id.card_value_label);
        final TextView cardValueText = ( (TextView) view.findViewById(R.id.card_value_text) );

        addNewCardButton = ( (Button) view.findViewById(R.id.add_new_card) );
        final TableRow cardTimeRow = view.findViewById(R.id.card_time_row);
        final TableRow cardValueRow = view.findViewById(R.id.card_value_row);
        selectedText = ( (TextView) view.findViewById(R.id.selected_text) );
        useButton = ( (TextView) view.findViewById(R.id.use_button) );
        editDetailsView = view.findViewById(R.id.edit_details);

        separator = view.findViewById ( R.id.separator );
        // cardLines is a RecyclerView nested inside the card row. Like any RecyclerView, it needs
        // its own adapter and layout manager before it shows anything.
        cardLines = ( ( RecyclerView ) view.findViewById(R.id.card_lines) );
    }
}
