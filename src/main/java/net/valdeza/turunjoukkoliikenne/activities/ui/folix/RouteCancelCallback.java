package net.valdeza.turunjoukkoliikenne.activities.ui.folix;

import net.valdeza.turunjoukkoliikenne.fragments.FinishCallback;

/**
 * Leaves the route step and starts over at the choice step.
 */
class RouteCancelCallback implements FinishCallback {
    final FolixOrderWizardActivity activity;

    RouteCancelCallback(FolixOrderWizardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinished() {
        activity.showFragment(activity.firstStepFragment, "Choice");
    }
}
