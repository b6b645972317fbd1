package api;

/**
 * Per-init response state object of the facade; a fresh one is made by each init.
 */
public class ResponseHandler {
}
