package net.valdeza.turunjoukkoliikenne.activities.ui.folix;

/**
 * Host of the map origin step. It only keeps the wizard activity, which BusStopClickListener
 * reaches through it.
 */
class ProductStepListener implements FolixStepHost {
    final FolixOrderWizardActivity activity;

    ProductStepListener(FolixOrderWizardActivity activity) {
        this.activity = activity;
    }
}
