/*
 * Callback that the confirm page fires when its email edit icon is tapped.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.registration;

interface EmailEditListener {
    void onEmailEdit();
};
