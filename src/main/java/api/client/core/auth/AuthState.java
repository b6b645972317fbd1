package api.client.core.auth;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lookups in the consumer's travel card list.
 */
public final class AuthState {

    private AuthState() {
    }

    /**
     * The card whose "id" equals cardId, or null when cards has none.
     */
    public static JSONObject findCard(String cardId, JSONArray cards) {
        if (cardId == null || cards == null) {
            return null;
        }
        for (int i = 0; i < cards.length(); i++) {
            JSONObject card = cards.optJSONObject(i);
            if (card != null && cardId.equals(card.optString("id"))) {
                return card;
            }
        }
        return null;
    }
}
