package payment.sdk.core.settings;

/**
 * Placeholder owned by the facade; it holds no state of its own.
 */
public class SettingsHelper {
}
