package net.valdeza.turunjoukkoliikenne.activities.ui.phoneactivation;

import androidx.annotation.Nullable;

/**
 * A simple interface to listen for phone number input events.
 *
**/
public interface OnPhoneEnteredListener {
    /**
     * Called when the user enters a phone number.
     *
     * @param phoneNumber The phone number entered by the user.
     */
    void onPhoneEntered(@Nullable String phoneNumber);
}
