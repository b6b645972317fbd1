package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

/**
 * Asked by a service tab whose view was created to deliver the alerts.
 */
public interface ServiceInfoLoader {
    void loadAlerts();
}
