/*
 * Each RegisteringFragment keeps exactly one instance of this task. run() passes a StatusCallback
 * that wraps this task to PaymentManager.startLogin. The fragment's startRetry reads the started
 * and finished flags to decide whether the task may be posted again.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.registration;

import api.PaymentManager;

// Runnable that starts the login request for the registering fragment
class LoginTask implements Runnable {

    boolean started;
    boolean finished;
    final RegisteringFragment fragment;

    LoginTask(RegisteringFragment fragment, RegistrationStub stub) {

        this.fragment = fragment;
        started = false;
        finished = false;
    }

    @Override
    public void run() {
        PaymentManager.getInstance().startLogin(new StatusCallback(this));
    }

};
