package sdk.core.api.config;

import api.model.FeedbackConfig;
import api.model.PurchaseResult;

/**
 * Holds the latest shop configuration and the latest product query result for the screens. The
 * request code stores them with update and setLastResult as the answers arrive; until then both
 * are null.
 */
public final class FeedbackConfigProvider {

    private static final FeedbackConfigProvider instance = new FeedbackConfigProvider();

    private static volatile FeedbackConfig config;
    private static volatile PurchaseResult lastResult;

    private FeedbackConfigProvider() {
    }

    public static FeedbackConfigProvider getInstance() {
        return instance;
    }

    public static void update(FeedbackConfig newConfig) {
        config = newConfig;
    }

    public static FeedbackConfig getFeedbackConfig() {
        return config;
    }

    public static void setLastResult(PurchaseResult result) {
        lastResult = result;
    }

    /**
     * The latest product query result; its data is a ProductQuery.
     */
    public static PurchaseResult getLastResult() {
        return lastResult;
    }
}
