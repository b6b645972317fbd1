package payment.sdk.core.model;

import java.util.ArrayList;

/**
 * Parsed "shopinfo" answer.
 */
public class Shop {
    private final String name;
    private final Merchant merchant;
    private final String feedbackUrl;
    private final ArrayList<String> feedbackParameters;

    public Shop(String name, Merchant merchant, String feedbackUrl, ArrayList<String> feedbackParameters) {
        this.name = name;
        this.merchant = merchant;
        this.feedbackUrl = feedbackUrl;
        this.feedbackParameters = feedbackParameters;
    }

    public String getName() {
        return name;
    }

    public Merchant getMerchant() {
        return merchant;
    }

    public String getFeedbackUrl() {
        return feedbackUrl;
    }

    public ArrayList getFeedbackParameters() {
        return feedbackParameters;
    }
}
