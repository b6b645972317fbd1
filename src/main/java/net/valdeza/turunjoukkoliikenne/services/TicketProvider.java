package net.valdeza.turunjoukkoliikenne.services;

import api.product.Product;

/**
 * Gives TicketNfcCardService the ticket to present when a reader selects the app over NFC.
 */
public abstract class TicketProvider {
    /**
     * The ticket shown now, or null when there is none.
     */
    public abstract Product getTicket();
}
