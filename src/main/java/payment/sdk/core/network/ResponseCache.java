package payment.sdk.core.network;

import payment.sdk.core.model.ServerInfo;
import payment.sdk.core.model.ServerResponse;
import payment.sdk.core.model.Shop;

/**
 * Static view on the CacheStore: every successful response is stored under its controller name,
 * and the newest one also under "last_response".
 */
public final class ResponseCache {
    private static final String LAST = "last_response";

    private ResponseCache() {
    }

    public static synchronized void store(ServerResponse response) {
        CacheStore.getInstance().put(response.getController(), response);
        CacheStore.getInstance().put(LAST, response);
    }

    /**
     * Drops every cached response, so the next requests go to the server.
     */
    public static synchronized void clear() {
        CacheStore.getInstance().clear();
    }

    public static ServerResponse getResponse(String controller) {
        return (ServerResponse) CacheStore.getInstance().get(controller);
    }

    public static ServerResponse getLastResponse() {
        return (ServerResponse) CacheStore.getInstance().get(LAST);
    }

    public static ServerInfo getServerInfo() {
        ServerResponse r = getResponse("serverinfo");
        return r != null && r.getContent() instanceof ServerInfo ? (ServerInfo) r.getContent() : null;
    }

    public static Shop getShop() {
        ServerResponse r = getResponse("shopinfo");
        return r != null && r.getContent() instanceof Shop ? (Shop) r.getContent() : null;
    }
}
