/*
 * Keeps one shared copy of the consumer's travel cards and the accepted card types, and refreshes
 * them from the server. load() stores both from the listing reply under the instance lock and then
 * hands the current cards to the listener. addTravelcard() and deleteTravelcard() take a new card
 * list only when their reply carries one. The getters read the stored arrays under the same lock,
 * so they see whichever reply was stored last.
 */
package api.travelcard;

import api.PaymentManager;
import api.model.PurchaseResult;
import org.json.JSONArray;
import org.json.JSONObject;
import sdk.client.api.listeners.OperationListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The consumer's travel cards: lists them ("consumertravelcards", which also gives the card types
 * the shop accepts), adds ("consumertravelcardadd") and deletes ("consumertravelcarddelete") one.
 * The last listing is kept.
 */
public class TravelCardManager {
    /**
     * Created on the first getInstance() call and shared from then on.
     */
    private static TravelCardManager instance;
    /**
     * Starts empty, so getCards() before any listing returns an empty array rather than null; it
     * is replaced whole, never edited in place.
     */
    private JSONArray cards = new JSONArray();
    /**
     * Replaced only when a successful listing carries "types", so a listing without them keeps the
     * earlier types.
     */
    private JSONArray types = new JSONArray();

    public static synchronized TravelCardManager getInstance() {
        if (instance == null) {
            instance = new TravelCardManager();
        }
        return instance;
    }

    public synchronized JSONArray getCards() {
        return cards;
    }

    /**
     * The ids of the accepted card types (e.g. "TURKUTC").
     */
    public synchronized ArrayList<String> getCardTypeIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < types.length(); i++) {
            JSONObject type = types.optJSONObject(i);
            // Each entry may be an object with an "id" or a bare string, e.g. [{"id":"A"},"B"]
            // gives ["A","B"].
            ids.add(type != null ? type.optString("id") : types.optString(i));
        }
        return ids;
    }

    public ArrayList<String> getCardTypes() {
        return getCardTypeIds();
    }

    /**
     * The name of the card with the id, "" when it is not in the last listing.
     */
    public synchronized String getCardName(String cardId) {
        for (int i = 0; i < cards.length(); i++) {
            JSONObject card = cards.optJSONObject(i);
            if (card != null && card.optString("id").equals(cardId)) {
                return card.optString("name");
            }
        }
        return "";
    }

    public void fetchCards(TravelcardsListener listener) {
        // Sends no extra parameters and bypasses the response cache, so each call asks the server
        // again.
        load(listener, new HashMap<String, Object>(), "force_skip_cache", false);
    }

    public void loadCards(TravelcardsListener listener) {
        fetchCards(listener);
    }

    /**
     * Sends "consumertravelcards" with the extra entries; the listener gets the cards (the last
     * listing on failure) and, only on failure, the result (null on success).
     */
    public void load(final TravelcardsListener listener, HashMap extra, String cacheMode, boolean unused) {
        PaymentManager.getInstance().sendConsumerRequest("consumertravelcards", null, extra, cacheMode, true, result -> {
            JSONObject reply = result.getJson();
            if (result.isSuccess() && reply != null) {
                synchronized (this) {
                    JSONArray c = reply.optJSONArray("cards");
                    // A successful reply without "cards" clears the stored list, unlike
                    // keepCards(), which keeps the old list in that case.
                    cards = c != null ? c : new JSONArray();
                    JSONArray t = reply.optJSONArray("types");
                    if (t != null) {
                        types = t;
                    }
                }
            }
            // Called outside the synchronized block; getCards() takes the lock again, so on
            // failure the listener gets the previous listing.
            listener.onTravelcards(getCards(), result.isSuccess() ? null : result);
        });
    }

    public void addTravelcard(String name, String number, String typeId, final OperationListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("name", name);
        params.put("number", number);
        params.put("type", typeId);
        PaymentManager.getInstance().sendConsumerRequest("consumertravelcardadd", null, params, "force_skip_cache", true,
                result -> {
                    // Runs before the listener so that getCards() inside the listener already
                    // shows the new list.
                    keepCards(result);
                    listener.onComplete(result.isSuccess(), result);
                });
    }

    public void deleteTravelcard(String cardId, final TravelcardDeleteListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", cardId);
        PaymentManager.getInstance().sendConsumerRequest("consumertravelcarddelete", null, params, "force_skip_cache", true,
                result -> {
                    keepCards(result);
                    listener.onDeleted(result.isSuccess(), result);
                });
    }

    private synchronized void keepCards(PurchaseResult result) {
        JSONObject reply = result.getJson();
        // Without "cards" in the reply the stored list stays as it was until the next load().
        if (result.isSuccess() && reply != null && reply.optJSONArray("cards") != null) {
            cards = reply.optJSONArray("cards");
        }
    }
}
