/*
 * When the pattern input completes, this reads the PIN from the controller's input view. PINs of
 * two characters or fewer are dropped. Otherwise it marks the controller as submitting, passes the
 * PIN through ErrorLogger.withPrefix with "self_", hides and clears the form, and asks the payment
 * manager to validate the current purchase's transaction.
 */
package net.valdeza.turunjoukkoliikenne.dialogs;

import api.PaymentManager;

import common.map.marker.util.ErrorLogger;

import net.valdeza.turunjoukkoliikenne.pattern.PatternListener;

class SelfServiceAction implements PatternListener
{
    final DrawAreaController controller;

    SelfServiceAction(DrawAreaController controller) {
        this.controller = controller;
    }

    @Override
    public void onComplete() {
        String pin = controller.inputView.getText();
        // An empty, one-character or two-character entry returns here, so the form stays visible
        // and submitting is left unchanged.
        if (pin.length() <= 2)
            return;
        controller.submitting = true;
        String pinCode = ErrorLogger.withPrefix("self_", pin);
        controller.hideForm();
        controller.inputView.clear();
        PaymentManager.getInstance().validateTicket(controller.listener, controller.getProduct().getPurchase().getTransactionId(), pinCode, controller.stampAction, null, null);
    }
}
