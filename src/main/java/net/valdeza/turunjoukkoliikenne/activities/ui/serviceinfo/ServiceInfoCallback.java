package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

/**
 * Listener the service tabs share. onCallback is a user's pull-to-refresh.
 */
public interface ServiceInfoCallback {
    void onCallback();
}
