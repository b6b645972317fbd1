/*
 * Runnable that asks PaymentManager to reload, passing the reload listener WebShopFragment
 * provides for the given fragment.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import api.PaymentManager;

class ReloadRunnable implements Runnable {
    final WebShopFragment owner;

    ReloadRunnable(WebShopFragment webShopFragment) {
        this.owner = webShopFragment;
    }

    @Override
    public void run() {
        PaymentManager.getInstance().reload(WebShopFragment.getReloadListener(owner));
    }
}
