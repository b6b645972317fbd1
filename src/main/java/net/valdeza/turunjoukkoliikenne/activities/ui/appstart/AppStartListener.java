/*
 * Turns consent choices into start steps on the shared view model: accepting sets start step 2 and
 * declining sets start step 1.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import net.valdeza.turunjoukkoliikenne.utils.ConsentListener;

class AppStartListener implements ConsentListener {
    final AppStartViewModel viewModel;

    AppStartListener(AppStartViewModel model) {
        viewModel = model;
    }

    @Override
    public void onAccept() {
        viewModel.getStartStep().setValue(2);
    }

    @Override
    public void onDecline() {
        viewModel.getStartStep().setValue(1);
    }
}
