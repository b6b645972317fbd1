package payment.sdk.core.model;

import java.util.ArrayList;

/**
 * Parsed "serverinfo" answer.
 */
public class ServerInfo {
    private final ArrayList<String> languages;
    private final String sessionId;

    public ServerInfo(ArrayList<String> languages, String sessionId) {
        this.languages = languages;
        this.sessionId = sessionId;
    }

    public ArrayList getLanguages() {
        return new ArrayList<>(languages);
    }

    public String getSessionId() {
        return sessionId;
    }
}
