package net.valdeza.turunjoukkoliikenne.activities.ui.folix;

/**
 * Order listener of the destination map step. It only keeps the wizard activity.
 */
class MapOrderHandler implements OrderListener {
    final FolixOrderWizardActivity activity;

    MapOrderHandler(FolixOrderWizardActivity activity) {
        this.activity = activity;
    }
}
