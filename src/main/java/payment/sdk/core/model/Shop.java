/*
 * Holds a shop's name, owning merchant, feedback target and its parameters, and an optional route
 * map page and welcome text, with its countries passed to ShopInfo. The constructors chain
 * downward: the four-argument form adds an empty country list, and the five-argument form adds ""
 * for both target URL and welcome text, so those two getters give "" unless a caller passes null
 * explicitly.
 */
package payment.sdk.core.model;

import java.util.ArrayList;

import lib.payments.core.model.Country;
import lib.payments.core.model.ShopInfo;

/**
 * Parsed "shopinfo" answer.
 */
public class Shop extends ShopInfo {
    private final String name;
    private final Merchant merchant;
    private final String feedbackUrl;
    private final ArrayList<String> feedbackParameters;
    private final String targetUrl;
    private final String welcomeText;

    public Shop(String name, Merchant merchant, String feedbackUrl, ArrayList<String> feedbackParameters) {
        this(name, merchant, feedbackUrl, feedbackParameters, new ArrayList<Country>());
    }

    public Shop(String name, Merchant merchant, String feedbackUrl, ArrayList<String> feedbackParameters,
                ArrayList<Country> countries) {
        this(name, merchant, feedbackUrl, feedbackParameters, countries, "", "");
    }

    public Shop(String name, Merchant merchant, String feedbackUrl, ArrayList<String> feedbackParameters,
                ArrayList<Country> countries, String targetUrl, String welcomeText) {
        super(countries);
        this.targetUrl = targetUrl;
        this.welcomeText = welcomeText;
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

    /**
     * The route map page of the shop, "" when it has none.
     */
    public String getTargetUrl() {
        return targetUrl;
    }

    /**
     * The shop's default welcome text, "" when it has none.
     */
    public String getWelcomeText() {
        return welcomeText;
    }

    public String getFeedbackUrl() {
        return feedbackUrl;
    }

    /**
     * Returns the held list itself as a raw ArrayList, so callers get no element type and any
     * change they make reaches this shop.
     */
    public ArrayList getFeedbackParameters() {
        return feedbackParameters;
    }
}
