/*
 * Callback that the confirm page fires when its phone edit icon is tapped.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.registration;

interface PhoneEditListener {
    void onPhoneEdit();
};
