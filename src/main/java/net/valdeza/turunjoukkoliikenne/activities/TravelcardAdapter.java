/*
 * Holds a filtered copy of the travel card JSON that TravelcardListActivity passes to
 * setTravelcards, and shows one more row after it for adding a card. Binding chooses a branch by
 * position: rows past the stored cards become the add entry, and the others show the card's fields
 * and its own nested list of lines. Both kinds of row send taps to openCard, which starts the
 * detail screen.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

import net.valdeza.turunjoukkoliikenne.utils.FormatUtils;
import net.payiq.tickets.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The travel cards of TravelcardListActivity, one entry per card (name, number, type and its
 * detail lines, which TravelcardListAdapter binds) and a last entry that adds a card. Opening a
 * card or the add entry starts TravelcardDetailActivity with the card id or "ADD_CARD". A non-empty
 * query keeps only the cards whose name or number contains it.
 */
public class TravelcardAdapter extends RecyclerView.Adapter<TravelcardViewHolder> {
    final TravelcardListActivity activity;
    /**
     * Read only inside setTravelcards, so a new query takes effect on the next setTravelcards
     * call; null or empty keeps every card.
     */
    String query = null;
    /**
     * Only the cards that match the query; the add entry is not stored here, it is the position
     * equal to this list's size.
     */
    private final ArrayList<JSONObject> cards = new ArrayList<>();

    public TravelcardAdapter(TravelcardListActivity activity) {
        this.activity = activity;
    }

    public void setTravelcards(JSONArray travelcards) {
        // Cleared before the null check, so null input leaves only the add entry.
        cards.clear();
        if (travelcards == null) {
            return;
        }
        // Both sides are lowercased with Locale.ROOT, so matching ignores case whatever the device
        // locale is; e.g. query "Bus" matches the name "my bus card".
        String filter = query != null ? query.toLowerCase(Locale.ROOT) : "";
        for (int i = 0; i < travelcards.length(); i++) {
            JSONObject card = travelcards.optJSONObject(i);
            // Elements that are not JSON objects are skipped rather than failing the whole list.
            if (card == null) {
                continue;
            }
            if (filter.isEmpty()
                    || card.optString("name", "").toLowerCase(Locale.ROOT).contains(filter)
                    || card.optString("number", "").toLowerCase(Locale.ROOT).contains(filter)) {
                cards.add(card);
            }
        }
    }

    @Override
    public TravelcardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_travelcard, parent, false);
        return new TravelcardViewHolder(this, view);
    }

    @Override
    public void onBindViewHolder(TravelcardViewHolder holder, int position) {
        // Rows are recycled, so these are hidden on every bind and each branch sets its own views.
        holder.selectedText.setVisibility(View.GONE);
        holder.useButton.setVisibility(View.GONE);
        if (position >= cards.size()) {
            // The add entry
            holder.card = null;
            // Cleared so a recycled holder no longer points at the card it showed before.
            holder.cardDataTable.setVisibility(View.GONE);
            holder.cardLines.setVisibility(View.GONE);
            holder.editDetailsView.setVisibility(View.GONE);
            holder.addNewCardButton.setVisibility(View.VISIBLE);
            holder.addNewCardButton.setOnClickListener(v -> openCard("ADD_CARD"));
            holder.itemView.setOnClickListener(v -> openCard("ADD_CARD"));
            return;
        }
        final JSONObject card = cards.get(position);
        holder.card = card;
        holder.addNewCardButton.setVisibility(View.GONE);
        holder.cardDataTable.setVisibility(View.VISIBLE);
        holder.editDetailsView.setVisibility(View.VISIBLE);
        holder.cardNameLabel.setText(card.optString("name", ""));
        holder.cardNumber.setText(card.optString("number", ""));
        holder.cardType.setText(FormatUtils.getTravelCardName(card.optString("type", ""), activity));

        // A fresh lines adapter is made on each bind, and the nested list is hidden when that
        // adapter reports no items.
        TravelcardListAdapter lines = new TravelcardListAdapter(activity);
        lines.items = card.optJSONArray("lines");
        holder.cardLines.setLayoutManager(new LinearLayoutManager(activity));
        holder.cardLines.setAdapter(lines);
        holder.cardLines.setVisibility(lines.getItemCount() > 0 ? View.VISIBLE : View.GONE);

        // A card without "id" sends an empty string as the selected card id.
        final String cardId = card.optString("id", "");
        holder.editDetailsView.setOnClickListener(v -> openCard(cardId));
        holder.itemView.setOnClickListener(v -> openCard(cardId));
    }

    @Override
    public int getItemCount() {
        // Three matching cards give four rows, and position 3 is the add entry.
        return cards.size() + 1;
    }

    private void openCard(String cardId) {
        Intent intent = new Intent(activity, TravelcardDetailActivity.class);
        intent.putExtra("SELECTED_CARD_ID", cardId);
        // If the detail screen is already on top, it gets the new intent instead of opening a
        // second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }
}
