package api.client.core.callback;

/**
 * Asked by a running download whether it should stop.
 */
public interface ResultListener {

    boolean isCancelled();
}
