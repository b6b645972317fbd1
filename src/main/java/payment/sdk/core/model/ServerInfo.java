package payment.sdk.core.model;

import java.util.ArrayList;

/**
 * Parsed "serverinfo" answer.
 */
public class ServerInfo {
    private final ArrayList<String> languages;
    private final String sessionId;

    private final String welcomeText;
    private final String serviceInfo;

    public ServerInfo(ArrayList<String> languages, String sessionId) {
        this(languages, sessionId, "", "");
    }

    public ServerInfo(ArrayList<String> languages, String sessionId, String welcomeText, String serviceInfo) {
        this.languages = languages;
        this.sessionId = sessionId;
        this.welcomeText = welcomeText;
        this.serviceInfo = serviceInfo;
    }

    /**
     * The welcome text in the queried language, "" when the server has none.
     */
    public String getWelcomeText() {
        return welcomeText;
    }

    /**
     * The service info text in the queried language, "" when the server has none.
     */
    public String getServiceInfo() {
        return serviceInfo;
    }

    public ArrayList getLanguages() {
        return new ArrayList<>(languages);
    }

    public String getSessionId() {
        return sessionId;
    }
}
