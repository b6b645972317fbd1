/*
 * Callback that the confirm page fires from its send-verification button; RegistrationActivity
 * uses it to move forward one page.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.registration;

interface VerifyListener {
    void onVerify();
};
