/*
 * Callback for the registering page; RegistrationActivity passes fetchConsumerInfo as this
 * listener.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.registration;

public interface RegisterListener {
    void onRegister();
};
