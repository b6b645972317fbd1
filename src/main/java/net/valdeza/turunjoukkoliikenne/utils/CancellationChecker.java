/*
 * Lets the HTTP client ask whether its HttpRequestTask has been cancelled by delegating to the
 * task.
 */
package net.valdeza.turunjoukkoliikenne.utils;

import api.client.core.callback.ResultListener;

class CancellationChecker implements ResultListener {
    final HttpRequestTask task;

    CancellationChecker(HttpRequestTask hrt) {
        task = hrt;
    }

    @Override
    public boolean isCancelled() {
        return task.isCancelled();
    }
}
