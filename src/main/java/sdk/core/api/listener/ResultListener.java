package sdk.core.api.listener;

/**
 * Called once a session reset or reconnect has finished; returns true when it handled it.
 */
public interface ResultListener {

    boolean onComplete();
}
